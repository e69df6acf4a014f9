package com.fensalor.aas.admingui.common.security.audit;

/**
 * Constants are written to the log by name and read back with valueOf, so renaming one breaks
 * parsing of existing lines.
 */
public enum EventType {

    LOGIN_SUCCESS,//登录success
    LOGIN_FAIL,//登录fail
    LOGOUT,//登出
    CHANGE_PASSWORD,//修改密码

    ADD_USER_SUCCESS,//添加用户success
    ADD_USER_FAIL,//添加用户fail
    DELETE_USER_SUCCESS,//删除用户success
    DELETE_USER_FAIL,//删除用户fail

    ADD_ROLE_SUCCESS,//添加role success
    ADD_ROLE_FAIL,//添加role fail
    DELETE_ROLE_SUCCESS,//删除role success
    DELETE_ROLE_FAIL,//删除role fail

    ADD_RESOURCE_SUCCESS,//添加资源 success
    ADD_RESOURCE_FAIL,//添加资源 fail
    DELETE_RESOURCE_SUCCESS,//删除资源 success
    DELETE_RESOURCE_FAIL,//删除资源 fail

    /* auditor filter */
    ALL;
}
