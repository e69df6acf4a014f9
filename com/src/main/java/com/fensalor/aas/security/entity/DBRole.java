package com.fensalor.aas.security.entity;

/**
 * Entity class for C(reate) R(ead) U(pdate) D(elete) operations for roles in database.
 */
public class DBRole {

    /**
     * Role id.
     * */
    private Integer roleId;

    /**
     * Role name.
     * */
    private String roleName;

    /**
     * Privilege of role.
     * */
    private String privilege;

    /**
     * Every field starts as null.
     */
    public DBRole() {
    }

    /**
     * Constructor without the id, which the database generates.
     * */
    public DBRole(String roleName, String privilege) {
        this.roleName = roleName;
        this.privilege = privilege;
    }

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

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }
}
