package com.fensalor.aas.security.service;

import com.fensalor.aas.security.entity.DBRole;

import java.util.List;

/**
 * findRoleByName returns a single DBRole for a name, while findAllRole returns every row. Writes
 * return void, so whether a role was stored or removed has to be confirmed by a later lookup.
 */
public interface DBRoleService {
    /**
     * @Description 判断数据库中是否有角色表
     * @return boolean
    */
    boolean findRoleTable();

    /**
     * @Description 创建角色表
     * @return boolean
    */
    boolean createRoleTable();

    /**
     * @Description 向角色表中插入一条角色信息数据
     * @param dbRole
     * @return void
    */
    void addRole(DBRole dbRole);

    /**
     * @Description 向角色表中插入多条角色信息数据
     * @param dbRoles
     * @return void
    */
    void addRole(List<DBRole> dbRoles);

    /**
     * @Description 从角色表中删除一条角色信息
     * @param dbRole
     * @return void
    */
    void deleteRole(DBRole dbRole);

    /**
     * @Description 从角色表中删除多条角色信息
     * @param dbRoles
     * @return void
    */
    void deleteRole(List<DBRole> dbRoles);

    /**
     * @Description 根据角色名称信息查询角色表中对应的角色
     * @param roleName
     * @return DBRole
    */
    DBRole findRoleByName(String roleName);

    /**
     * @Description 获取角色表中的所有角色信息
     * @return List<DBRole>
    */
    List<DBRole> findAllRole();

    /**
     * @Description 修改角色表中的一条角色信息
     * @param dbRole
     * @return void
    */
    void updateRole(DBRole dbRole);

    /**
     * @Description 修改角色表中多条角色信息
     * @param dbRoles
     * @return void
    */
    void updateRole(List<DBRole> dbRoles);
}
