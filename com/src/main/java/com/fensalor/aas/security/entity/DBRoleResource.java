/*
 * Holds one link between a role and a resource as a plain bean that carries both the ids and the
 * names of each side, so a reader of the link needs no second lookup to show it.
 */
package com.fensalor.aas.security.entity;

/**
 * Entity class for C(reate) R(ead) U(pdate) D(elete) operations for role-resource links in database.
 */
public class DBRoleResource {

    /**
     * Role-resource id.
     * */
    private Integer roleResourceId;

    /**
     * Role id.
     * */
    private Integer roleId;

    /**
     * Role name.
     * */
    private String roleName;

    /**
     * Resource id.
     * */
    private Integer resourceId;

    /**
     * Resource name.
     * */
    private String resourceName;

    /**
     * Leaves every field null; a caller must fill the bean through the setters.
     */
    public DBRoleResource() {
    }

    /**
     * Constructor without the id, which the database generates.
     * */
    public DBRoleResource(Integer roleId, String roleName, Integer resourceId, String resourceName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
    }

    /**
     * Stays null for a link made by the four-argument constructor until setRoleResourceId is
     * called.
     */
    public Integer getRoleResourceId() {
        return roleResourceId;
    }

    public void setRoleResourceId(Integer roleResourceId) {
        this.roleResourceId = roleResourceId;
    }

    /**
     * Ids and names are stored side by side, and nothing here checks that a name matches its id.
     */
    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
