package com.fensalor.aas.security.service;

import com.fensalor.aas.security.entity.DBRoleResource;

import java.util.List;

/**
 * Both lookups return lists because one role can hold many resources and one resource can belong
 * to many roles. The add, delete and update methods return void, so callers get no value to check.
 * Reading the table back is how to confirm that a write took effect.
 */
public interface DBRoleResourceService {
    /**
     * @Description 判断数据库中是否有角色-资源表
     * @return boolean
    */
    boolean findRoleResourceTable();

    /**
     * @Description 创建角色-资源表
     * @return boolean
    */
    boolean createRoleResourceTable();

    /**
     * @Description 向角色-资源表中插入一条数据
     * @param dbRoleResource
     * @return void
    */
    void addRoleResource(DBRoleResource dbRoleResource);

    /**
     * @Description 向角色-资源表中插入多条数据
     * @param dbRoleResources
     * @return void
    */
    void addRoleResource(List<DBRoleResource> dbRoleResources);

    /**
     * @Description 从角色-资源表中删除一条数据
     * @param dbRoleResource
     * @return void
    */
    void deleteRoleResource(DBRoleResource dbRoleResource);

    /**
     * @Description 从角色-资源表中删除多条数据
     * @param dbRoleResources
     * @return void
    */
    void deleteRoleResource(List<DBRoleResource> dbRoleResources);

    /**
     * @Description 根据资源名称匹配拥有此资源的角色关系
     * @param resourceName
     * @return List<DBRoleResource>
    */
    List<DBRoleResource> findRoleResourceByResourceName(String resourceName);

    /**
     * @Description 根据角色名称匹配角色资源之间的关系
     * @param roleName
     * @return List<DBRoleResource>
    */
    List<DBRoleResource> findRoleResourceByRoleName(String roleName);

    /**
     * @Description 获取角色-资源表中的所有数据
     * @return List<DBRoleResource>
    */
    List<DBRoleResource> findAllRoleResource();

    /**
     * @Description 更新角色-资源表中的一条数据
     * @param dbRoleResource
     * @return void
    */
    void updateRoleResource(DBRoleResource dbRoleResource);

    /**
     * @Description 更新角色-资源表中的多条数据
     * @param dbRoleResources
     * @return void
    */
    void updateRoleResource(List<DBRoleResource> dbRoleResources);

    /**
     * @Description 初始化角色-资源表数据
     * @return void
    */
    void initRoleResourceData();
}
