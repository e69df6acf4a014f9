/*
 * Provides JDBC access to the db_role table: it checks for and creates the table, inserts,
 * deletes, updates and queries roles, and seeds three default roles. Each method opens a
 * connection from the JDBCUtil singleton, keeps it in the shared conn, ps and rs fields, and
 * closes them through JDBCUtil.close in a finally block, logging any SQLException instead of
 * passing it on. role_name is unique in the table, so the lookup by name returns at most one row.
 * initRoleData must run after createRoleTable and before
 * DBRoleResourceServiceImpl.initRoleResourceData, which links resources to these roles by name.
 */
package com.fensalor.aas.security.service.impl;

import com.fensalor.aas.security.common.JDBCUtil;
import com.fensalor.aas.security.entity.DBRole;
import com.fensalor.aas.security.service.DBRoleService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * 角色表操作接口实现类
 * 
 */
public class DBRoleServiceImpl implements DBRoleService {

	/**
	 * domain系统管理角色名称
	 */
	private static final String DOMAIN_ADMIN_ROLE_NAME = "sysadmin";
	/**
	 * domain安全管理角色名称
	 */
	private static final String DOMAIN_SECURE_ROLE_NAME = "security";
	/**
	 * domain审计管理角色名称
	 */
	private static final String DOMAIN_AUDIT_ROLE_NAME = "auditor";

	/**
	 * log 接口调试
	 */
	private final static Logger logger = Logger.getLogger(DBRoleServiceImpl.class
			.getName());
	/**
	 * Overwritten by each call and released in its finally block; a method that does not assign ps
	 * or rs passes the leftover references to JDBCUtil.close.
	 */
	private Connection conn = null;
	private PreparedStatement ps = null;
	private ResultSet rs = null;

	/**
	 * Description: 判断角色表是否存在
	 * 
	 * @return true:存在 false:不存在
	 */
	@Override
	public boolean findRoleTable() {
		boolean isCreated = false;
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		try {
			// 2.查表
			DatabaseMetaData metaData = conn.getMetaData();
			String[] type = { "TABLE" };
			// Upper case because the unquoted db_role in the CREATE TABLE is stored folded to
			// upper case in the catalog.
			rs = metaData.getTables(null, null, "DB_ROLE",
					type);
			// True if any table row matches; stays false if the metadata call fails.
			isCreated = rs.next();
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
		return isCreated;
	}

	/**
	 * Description: 创建角色表
	 * 
	 * @return true:创建成功 false: 创建失败
	 */
	@Override
	public boolean createRoleTable() {
		// 1.先判断该表是否已经存在
		boolean isCreate = findRoleTable();
		// true therefore means "table present", whether it already existed or is created below.
		if (isCreate) {
			return true;
		}
		// 2.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 3.创建表
		try {
			// role_name is UNIQUE, so inserting an existing name raises an SQLException that is
			// only logged; privilege may be null.
			ps = conn.prepareStatement("CREATE TABLE db_role " + "("
					+ "role_id"
					+ " INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS"
					+ " AS IDENTITY (START WITH 1, INCREMENT BY 1),"
					+ "role_name VARCHAR(64) NOT NULL UNIQUE ,"
					+ "privilege VARCHAR(64)" + ")");
			ps.executeUpdate();
			// Reached only if the CREATE succeeds; otherwise false is returned.
			isCreate = true;
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 4.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
		return isCreate;
	}

	/**
	 * @MethodName addRole 
	 * @Description: 添加数据
	 * @param role 
	 */
	@Override
	public void addRole(DBRole role) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 2.创建表数据
		try {
			// role_id is generated always and must not be supplied.
			ps = conn.prepareStatement("INSERT INTO db_role ("
					+ "role_name,privilege)"
					+ " VALUES " + "(?,?)");
			ps.setString(1, role.getRoleName());
			ps.setString(2, role.getPrivilege());
			ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName addRole 
	 * @Description: 批量添加数据
	 * @param roles 
	 */
	@Override
	public void addRole(List<DBRole> roles) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.创建表数据
		try {
			// The first failing insert leaves the loop. Example: running initRoleData twice makes
			// "sysadmin" hit the unique constraint, so none of the three defaults is inserted
			// again.
			for (DBRole role : roles) {
				ps = conn.prepareStatement("INSERT INTO db_role ("
						+ "role_name,privilege"
						+ ")" + " VALUES " + "(?,?)");
				ps.setString(1, role.getRoleName());
				ps.setString(2, role.getPrivilege());
				ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
				ps.close();
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName deleteRole 
	 * @Description: 根据role删除单个数据
	 * @param role 
	 */
	@Override
	public void deleteRole(DBRole role) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 2.删除表数据
		try {
			ps = conn.prepareStatement("DELETE FROM db_role"
					+ " WHERE role_id = ?");
			// Only the db_role row is removed; rows in db_role_resource that carry this role_id
			// are left in place.
			ps.setInt(1, role.getRoleId());
			ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName deleteRole 
	 * @Description: 根据role集合批量删除数据
	 * @param roles 
	 */
	@Override
	public void deleteRole(List<DBRole> roles) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.删除表数据
		try {
			for (DBRole role : roles) {
				ps = conn.prepareStatement("DELETE FROM db_role"
						+ " WHERE role_id = ?");
				ps.setInt(1, role.getRoleId());
				ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
				ps.close();
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName findRoleByName 
	 * @Description: 根据名称查询角色信息
	 * @param roleName
	 * @return 角色信息，未找到时为空对象
	 */
	@Override
	public DBRole findRoleByName(String roleName) {
		// Returned unchanged when no row matches or the query fails, so the caller gets a non-null
		// object with unset fields.
		DBRole dbRole = new DBRole();
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.查询
		try {
			ps = conn.prepareStatement("SELECT * from db_role"
					+ " where role_name"
					+ " = ?");
			ps.setString(1, roleName);
			rs = ps.executeQuery();
			// Because role_name is unique, the loop body runs at most once.
			while (rs.next()) {
				dbRole.setRoleId(rs.getInt("ROLE_ID"));
				dbRole.setRoleName(rs.getString("ROLE_NAME"));
				dbRole.setPrivilege(rs.getString("PRIVILEGE"));
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
		return dbRole;
	}

	/**
	 * @MethodName findAllRole 
	 * @Description: 获取所有角色信息
	 * @return 所有角色信息
	 */
	@Override
	public List<DBRole> findAllRole() {
		List<DBRole> dbRoles = new ArrayList<DBRole>();
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.查询
		try {
			// Reads every role with no ORDER BY; a failed query yields an empty list.
			ps = conn.prepareStatement(" SELECT * from db_role");
			rs = ps.executeQuery();
			while (rs.next()) {
				DBRole dbRole = new DBRole();
				dbRole.setRoleId(rs.getInt("ROLE_ID"));
				dbRole.setRoleName(rs.getString("ROLE_NAME"));
				dbRole.setPrivilege(rs.getString("PRIVILEGE"));
				dbRoles.add(dbRole);
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
		return dbRoles;
	}

	/***
	 * updateRole 
	 * @Description: 更新单个角色数据
	 * @param role 
	 */
	@Override
	public void updateRole(DBRole role) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 2.更新表数据
		try {
			// Only db_role is written; the role_name copies stored in db_role_resource keep their
			// old value.
			ps = conn.prepareStatement("UPDATE db_role SET "
					+ "role_name = ?," + "privilege"
					+ " = ? " + "WHERE role_id = ?");
			ps.setString(1, role.getRoleName());
			ps.setString(2, role.getPrivilege());
			ps.setInt(3, role.getRoleId());
			ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}

	}

	/**
	 * @MethodName updateRole 
	 * @Description: 批量更新角色数据
	 * @param roles 
	 */
	@Override
	public void updateRole(List<DBRole> roles) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.更新表数据
		try {
			// A failing element stops the loop, and no rollback is issued for earlier updates.
			for (DBRole role : roles) {
				ps = conn.prepareStatement("UPDATE db_role SET "
						+ "role_name = ?," + "privilege"
						+ " = ? " + "WHERE role_id = ?");
				ps.setString(1, role.getRoleName());
				ps.setString(2, role.getPrivilege());
				ps.setInt(3, role.getRoleId());
				ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
				ps.close();
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName initRoleData 
	 * @Description: 初始化系统管理、安全管理、审计管理三个默认角色
	 */
	public void initRoleData() {
		List<DBRole> dbRoles = new ArrayList<DBRole>();
		// These names must match the exact strings that initRoleResourceData compares against;
		// each default role gets the privilege string "true".
		dbRoles.add(new DBRole(DOMAIN_ADMIN_ROLE_NAME, "true"));
		dbRoles.add(new DBRole(DOMAIN_SECURE_ROLE_NAME, "true"));
		dbRoles.add(new DBRole(DOMAIN_AUDIT_ROLE_NAME, "true"));
		// Goes through the batch insert, so the three roles are added in this order and the table
		// assigns role_id values in that order.
		addRole(dbRoles);
	}
}
