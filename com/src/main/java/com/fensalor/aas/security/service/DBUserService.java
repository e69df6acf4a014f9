package com.fensalor.aas.security.service;

import com.fensalor.aas.security.entity.DBUser;

import java.io.IOException;
import java.util.List;

/**
 * Users are looked up by user name. Write methods return void, so success is confirmed only by a
 * later lookup.
 */
public interface DBUserService {

    /**
     * @Description 判断数据库中是否有用户表
     * @return boolean
    */
    boolean findUserTable();

    /**
     * @Description 创建用户表
     * @return boolean
    */
    boolean createUserTable();

    /**
     * @Description 向用户表中插入一条用户信息数据
     * @param dbUser
     * @return void
    */
    void addUser(DBUser dbUser);

    /**
     * @Description 向用户表中插入多条用户信息数据
     * @param dbUsers
     * @return void
    */
    void addUser(List<DBUser> dbUsers);

    /**
     * @Description 在用户表中删除此用户信息数据
     * @param dbUser
     * @return void
    */
    void deleteUser(DBUser dbUser);

    /**
     * @Description 在用户表中删除多个用户信息数据
     * @param dbUsers
     * @return void
    */
    void deleteUser(List<DBUser> dbUsers);

    /**
     * @Description 根据用户名查找用户是否存在
     * @param userName
     * @return DBUser
    */
    DBUser findUserByName(String userName);

    /**
     * @Description 获取用户表中的所有用户信息数据
     * @return List<DBUser>
    */
    List<DBUser> findAllUser();

    /**
     * @Description 修改用户表中的一条用户信息
     * @param dbUser
     * @return void
    */
    void updateUser(DBUser dbUser);

    /**
     * @Description 修改用户表中的多条用户信息
     * @param dbUsers
     * @return void
    */
    void updateUser(List<DBUser> dbUsers);

    /**
     * This is the only init method that takes a path and declares IOException, so callers must
     * handle I/O failures here.
     */
    void initUserData(String path) throws IOException;
}
