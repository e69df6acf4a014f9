package com.fensalor.aas.security.entity;

/**
 * Entity class for C(reate) R(ead) U(pdate) D(elete) operations for user-role links in database.
 */
public class DBUserRole {

    /**
     * User-role id.
     * */
    private Integer userRoleId;

    /**
     * User id.
     * */
    private Integer userId;

    /**
     * User name.
     * */
    private String userName;

    /**
     * Role id.
     * */
    private Integer roleId;

    /**
     * Role name.
     * */
    private String roleName;

    /**
     * Every field starts as null.
     */
    public DBUserRole() {
    }

    /**
     * Constructor without the id, which the database generates.
     * */
    public DBUserRole(Integer userId, String userName, Integer roleId, String roleName) {
        this.userId = userId;
        this.userName = userName;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public Integer getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(Integer userRoleId) {
        this.userRoleId = userRoleId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
}
