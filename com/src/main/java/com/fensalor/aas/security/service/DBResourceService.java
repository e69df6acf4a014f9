package com.fensalor.aas.security.service;

import com.fensalor.aas.security.entity.DBResource;

import java.util.List;

/**
 * In DBResourceServiceImpl, lookups return an empty DBResource rather than null when nothing
 * matches. Write methods log database errors instead of throwing them. Callers therefore cannot
 * tell from the call alone whether a row was written.
 */
public interface DBResourceService {
    /**
     * @Description 判断数据库中是否有资源表
     * @return boolean
    */
    boolean findResourceTable();

    /**
     * @Description 创建资源表
     * @return boolean
     */
    boolean createResourceTable();

    /**
     * @Description 向资源表中插入一个资源信息
     * @param dbResource
     * @return void
     */
    void addResource(DBResource dbResource);

    /**
     * @Description 向资源表中插入多个资源信息
     * @param dbResources
     * @return void
     */
    void addResource(List<DBResource> dbResources);

    /**
     * @Description 从资源表中删除一个资源信息
     * @param dbResource
     * @return void
     */
    void deleteResource(DBResource dbResource);

    /**
     * @Description 从资源表中删除多个资源信息
     * @param dbResources
     * @return void
     */
    void deleteResource(List<DBResource> dbResources);

    /**
     * @Description 根据资源全名查找唯一对应的资源
     * @param resourceName
     * @return DBResource
     */
    DBResource findResourceByName(String resourceName);

    /**
     * @Description 根据资源别名匹配资源
     * @param resourceAlias
     * @return DBResource
     */
    DBResource findResourceByAlias(String resourceAlias);

    /**
     * @Description 获取资源表中所有的资源信息
     * @return List<DBResource>
     */
    List<DBResource> findAllResource();

    /**
     * @Description 修改资源表中的一条资源数据
     * @param dbResource
     * @return void
    */
    void updateResource(DBResource dbResource);

    /**
     * @Description 修改资源表中的多条数据
     * @param dbResources
     * @return void
    */
    void updateResource(List<DBResource> dbResources);

    /**
     * @Description 初始化资源表的数据
     * @return void
    */
    void initResourceData();
}
