package com.fensalor.aas.security.service;

import com.fensalor.aas.security.entity.DBUserRole;

import java.util.List;

/**
 * A lookup by user name returns one DBUserRole, but a lookup by role name returns a list. This
 * contract treats each user as holding one role, while one role can be held by many users.
 * deleteUserRoleByUserName lets callers drop a user's row knowing only the name.
 */
public interface DBUserRoleService {
    /**
     * @Description 判断数据库中是否有用户-角色表
     * @return boolean
    */
    boolean findUserRoleTable();

    /**
     * @Description 创建用户-角色表
     * @return boolean
    */
    boolean createUserRoleTable();

    /**
     * @Description 向用户-角色表中添加一条数据
     * @param dbUserRole
     * @return void
    */
    void addUserRole(DBUserRole dbUserRole);

    /**
     * @Description 向用户-角色表中添加多条数据
     * @param dbUserRoles
     * @return void
    */
    void addUserRole(List<DBUserRole> dbUserRoles);


    /**
     * @Description 从用户-角色表中删除一条数据
     * @param dbUserRole
     * @return void
    */
    void deleteUserRole(DBUserRole dbUserRole);

    /**
     * @Description 从用户-角色表中删除多条数据
     * @param dbUserRoles
     * @return void
    */
    void deleteUserRole(List<DBUserRole> dbUserRoles);

    /**
     * @Description 从用户角色表中匹配对应用户的角色
     * @param userName
     * @return DBUserRole
    */
    DBUserRole findUserRoleByUserName(String userName);

    /**
     * @Description 从用户角色表中匹配拥有此角色的用户集合
     * @param roleName
     * @return List<DBUserRole>
    */
    List<DBUserRole> findUserRoleByRoleName(String roleName);

    /**
     * @Description 从用户角色表中获取所有的用户-角色关系对
     * @return List<DBUserRole>
    */
    List<DBUserRole> findAllUserRole();

    /**
     * @Description 更新用户角色表中一条用户角色关系数据
     * @param dbUserRole
     * @return void
    */
    void updateUserRole(DBUserRole dbUserRole);

    /**
     * @Description 更新用户角色表中多条用户角色关系数据
     * @param dbUserRoles
     * @return void
    */
    void updateUserRole(List<DBUserRole> dbUserRoles);

    /**
     * @Description 初始化用户-角色表中的表数据
     * @return void
    */
    void initUserRoleData();

    /**
     * @Description  删除用户-角色表中的一条数据
     * @param userName
     * @return void
     */
    void deleteUserRoleByUserName(String userName);
}
