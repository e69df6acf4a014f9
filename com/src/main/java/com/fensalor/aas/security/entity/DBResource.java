/*
 * Holds one resource row as a mutable bean: an Integer id plus alias, name, map path and privilege
 * strings. It is filled by a constructor or the setters and read back through the getters, with no
 * checks on any value.
 */
package com.fensalor.aas.security.entity;

/**
 * Entity class for C(reate) R(ead) U(pdate) D(elete) operations for resources in database.
 */
public class DBResource {

    /**
     * Resource id.
     * */
    private Integer resourceId;

    /**
     * Resource alias.
     * */
    private String resourceAlias;

    /**
     * Resource name.
     * */
    private String resourceName;

    /**
     * The path of resource.
     * */
    private  String resourceMapPath;

    /**
     * Privilege of resource.
     * */
    private String privilege;

    /**
     * Leaves every field null until the setters fill it.
     */
    public DBResource() {
    }

    /**
     * Constructor with all fields, including the id.
     * */
    public DBResource(Integer resourceId, String resourceAlias, String resourceName, String resourceMapPath, String privilege) {
        this.resourceId = resourceId;
        this.resourceAlias = resourceAlias;
        this.resourceName = resourceName;
        this.resourceMapPath = resourceMapPath;
        this.privilege = privilege;
    }

    /**
     * Constructor without the id.
     * */
    public DBResource(String resourceAlias, String resourceName, String resourceMapPath, String privilege) {
        // The id stays null here until setResourceId assigns it, which is the only difference from
        // the full constructor.
        this.resourceAlias = resourceAlias;
        this.resourceName = resourceName;
        this.resourceMapPath = resourceMapPath;
        this.privilege = privilege;
    }

    /**
     * Returns null if no id was set, either through this setter or the full constructor.
     */
    public Integer getResourceId() {
        return resourceId;
    }

    /**
     * Takes an Integer, so null is accepted and clears the id.
     */
    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceAlias() {
        return resourceAlias;
    }

    public void setResourceAlias(String resourceAlias) {
        this.resourceAlias = resourceAlias;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceMapPath() {
        return resourceMapPath;
    }

    public void setResourceMapPath(String resourceMapPath) {
        this.resourceMapPath = resourceMapPath;
    }

    public String getPrivilege() {
        return privilege;
    }

    /**
     * The privilege is stored as given; no format or allowed value is checked here.
     */
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }
}
