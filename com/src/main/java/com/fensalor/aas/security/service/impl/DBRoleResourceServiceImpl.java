/*
 * Provides JDBC access to the db_role_resource table, which links roles to resources: it checks
 * for and creates the table, inserts, deletes, updates and queries rows, and builds the default
 * links. Every method gets a connection from the JDBCUtil singleton and keeps it, its statement
 * and its result set in the shared instance fields. It releases all three through JDBCUtil.close
 * in a finally block. Each SQLException is only logged as a warning, so the void methods give the
 * caller no sign of failure. initRoleResourceData reads all roles and all resources through the
 * two helper services, sorts the resources by name prefix, and inserts the links in one batch
 * call.
 */
package com.fensalor.aas.security.service.impl;

import com.fensalor.aas.security.common.JDBCUtil;
import com.fensalor.aas.security.entity.DBResource;
import com.fensalor.aas.security.entity.DBRole;
import com.fensalor.aas.security.entity.DBRoleResource;
import com.fensalor.aas.security.service.DBRoleResourceService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * 角色-资源关联表操作接口实现类
 * 
 */
public class DBRoleResourceServiceImpl implements DBRoleResourceService {

	/**
	 * Separator that cuts a resource name into its group prefix, e.g. "SYSADMIN_USER_ADD" gives
	 * the first token "SYSADMIN".
	 */
	private static final String STRING_SEP = "_";

	/**
	 * 依赖的角色服务与资源服务
	 */
	DBRoleServiceImpl dbRoleService = new DBRoleServiceImpl();
	/**
	 * Only initRoleResourceData uses these; each helper opens and closes its own connection, so
	 * its calls do not touch this object's conn, ps or rs.
	 */
	DBResourceServiceImpl dbResourceService = new DBResourceServiceImpl();

	/**
	 * log 接口调试
	 */
	private final static Logger logger = Logger
			.getLogger(DBResourceServiceImpl.class.getName());
	/**
	 * Shared by every method and overwritten at the start of each call; a method that never
	 * assigns ps or rs passes whatever the previous call left in them to JDBCUtil.close.
	 */
	private Connection conn = null;
	private PreparedStatement ps = null;
	private ResultSet rs = null;

	/**
	 * Description: 判断角色-资源关联表是否存在
	 * 
	 * @return true:存在 false:不存在
	 */
	@Override
	public boolean findRoleResourceTable() {
		boolean isCreated = false;
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		try {
			// 2.查表
			DatabaseMetaData metaData = conn.getMetaData();
			// The exact upper-case name is needed because the unquoted identifier db_role_resource
			// in the CREATE TABLE is folded to upper case in the catalog, as the SQL standard
			// requires.
			String[] type = { "TABLE" };
			rs = metaData.getTables(null, null,
					"DB_ROLE_RESOURCE", type);
			// True as soon as any matching table row exists; on an SQLException the value stays
			// false.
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
	 * Description: 创建角色-资源关联表
	 * 
	 * @return true:创建成功 false: 创建失败
	 */
	@Override
	public boolean createRoleResourceTable() {
		// 1.先判断该表是否已经存在
		boolean isCreate = findRoleResourceTable();
		// Returns true both when the table already exists and when it is newly created, so true
		// means "table present".
		if (isCreate) {
			return true;
		}
		// 2.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 3.创建表
		try {
			// role_resource_id is GENERATED ALWAYS, so inserts must leave it out; role_name and
			// resource_name are stored copies beside the ids, and there are no foreign keys and no
			// unique constraint on the pair, so the same link can be stored twice.
			ps = conn
					.prepareStatement("CREATE TABLE db_role_resource "
							+ "(role_resource_id"
							+ " INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS"
							+ " AS IDENTITY (START WITH 1, INCREMENT BY 1),"
							+ "role_id"
							+ " INTEGER NOT NULL ,"
							+ "role_name"
							+ " VARCHAR(64) NOT NULL  ,"
							+ "resource_id"
							+ " INTEGER NOT NULL ,"
							+ "resource_name"
							+ " VARCHAR(64) NOT NULL " + ")");
			ps.executeUpdate();
			// Set only after executeUpdate returns; if the CREATE fails, the method returns false.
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
	 * @MethodName addRoleResource 
	 * @Description: 添加数据
	 * @param roleResource 
	 */
	@Override
	public void addRoleResource(DBRoleResource roleResource) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 2.创建表数据
		try {
			// role_resource_id is left out because the identity column is generated always and
			// rejects supplied values.
			ps = conn.prepareStatement("INSERT INTO db_role_resource ("
					+ "role_id,"
					+ "role_name,"
					+ "resource_id,"
					+ "resource_name)" + " VALUES "
					+ "(?,?,?,?)");
			ps.setInt(1, roleResource.getRoleId());
			ps.setString(2, roleResource.getRoleName());
			ps.setInt(3, roleResource.getResourceId());
			ps.setString(4, roleResource.getResourceName());
			ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName addRoleResource 
	 * @Description: 批量添加数据
	 * @param roleResources 
	 */
	@Override
	public void addRoleResource(List<DBRoleResource> roleResources) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.创建表数据
		try {
			// Prepares, runs and closes one statement per element. An empty list only opens and
			// closes a connection. An SQLException leaves the loop, so later elements are skipped,
			// and no rollback is issued for rows already inserted.
			for (DBRoleResource roleResource : roleResources) {
				ps = conn.prepareStatement("INSERT INTO db_role_resource ("
						+ "role_id,"
						+ "role_name,"
						+ "resource_id,"
						+ "resource_name)" + " VALUES "
						+ "(?,?,?,?)");
				ps.setInt(1, roleResource.getRoleId());
				ps.setString(2, roleResource.getRoleName());
				ps.setInt(3, roleResource.getResourceId());
				ps.setString(4, roleResource.getResourceName());
				ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
				// Closed here before the next iteration replaces ps; the last one is passed to
				// JDBCUtil.close again, and JDBC defines closing an already-closed statement as
				// having no effect.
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
	 * @MethodName deleteRoleResource 
	 * @Description: 根据roleResource删除单个数据
	 * @param roleResource 
	 */
	@Override
	public void deleteRoleResource(DBRoleResource roleResource) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 2.删除表数据
		try {
			ps = conn.prepareStatement("DELETE FROM db_role_resource"
					+ " WHERE role_resource_id = ?");
			// Only the generated key selects the row; the other fields of the argument are
			// ignored, and an unknown id deletes zero rows without any signal.
			ps.setInt(1, roleResource.getRoleResourceId());
			ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName deleteRoleResource 
	 * @Description: 根据roleResource集合批量删除数据
	 * @param roleResources 
	 */
	@Override
	public void deleteRoleResource(List<DBRoleResource> roleResources) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.删除表数据
		try {
			// Same per-element prepare/execute/close pattern as the batch insert, so a failure
			// stops at that element.
			for (DBRoleResource roleResource : roleResources) {
				ps = conn.prepareStatement("DELETE FROM db_role_resource"
						+ " WHERE role_resource_id = ?");
				ps.setInt(1, roleResource.getRoleResourceId());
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
	 * @MethodName findRoleResourceByResourceName 
	 * @Description: 根据资源名称查询角色-资源关联信息
	 * @param resourceName
	 * @return 相应的角色-资源关联信息
	 */
	@Override
	public List<DBRoleResource> findRoleResourceByResourceName(
			String resourceName) {
		List<DBRoleResource> dbRoleResources = new ArrayList<DBRoleResource>();
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.查询
		try {
			// The result is empty both when nothing matches and when the query fails, and the
			// caller cannot tell the two apart. Column labels are looked up by name, which JDBC
			// treats case-insensitively.
			ps = conn.prepareStatement("SELECT * from db_role_resource"
					+ " WHERE resource_name = ?");
			ps.setString(1, resourceName);
			rs = ps.executeQuery();
			while (rs.next()) {
				DBRoleResource dbRoleResource = new DBRoleResource();
				dbRoleResource.setRoleResourceId(rs
						.getInt("ROLE_RESOURCE_ID"));
				dbRoleResource
						.setRoleId(rs.getInt("ROLE_ID"));
				dbRoleResource.setRoleName(rs
						.getString("ROLE_NAME"));
				dbRoleResource.setResourceId(rs
						.getInt("RESOURCE_ID"));
				dbRoleResource.setResourceName(rs
						.getString("RESOURCE_NAME"));
				dbRoleResources.add(dbRoleResource);
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
		// If an exception occurs partway through the rows, the rows read so far are still
		// returned.
		return dbRoleResources;
	}

	/**
	 * @MethodName findRoleResourceByRoleName 
	 * @Description: 根据角色名称查询角色-资源关联信息
	 * @param roleName
	 * @return 相应的角色-资源关联信息
	 */
	@Override
	public List<DBRoleResource> findRoleResourceByRoleName(String roleName) {
		List<DBRoleResource> dbRoleResources = new ArrayList<DBRoleResource>();
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.查询
		try {
			// Same mapping as the lookup by resource name, filtered on the stored role_name copy
			// instead.
			ps = conn.prepareStatement("SELECT * from db_role_resource"
					+ " WHERE role_name = ?");
			ps.setString(1, roleName);
			rs = ps.executeQuery();
			while (rs.next()) {
				DBRoleResource dbRoleResource = new DBRoleResource();
				dbRoleResource.setRoleResourceId(rs
						.getInt("ROLE_RESOURCE_ID"));
				dbRoleResource
						.setRoleId(rs.getInt("ROLE_ID"));
				dbRoleResource.setRoleName(rs
						.getString("ROLE_NAME"));
				dbRoleResource.setResourceId(rs
						.getInt("RESOURCE_ID"));
				dbRoleResource.setResourceName(rs
						.getString("RESOURCE_NAME"));
				dbRoleResources.add(dbRoleResource);
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
		return dbRoleResources;
	}

	/**
	 * @MethodName findAllRoleResource 
	 * @Description: 获取所有角色-资源关联信息
	 * @return 所有角色-资源关联信息
	 */
	@Override
	public List<DBRoleResource> findAllRoleResource() {
		List<DBRoleResource> dbRoleResources = new ArrayList<DBRoleResource>();
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.查询
		try {
			// There is no ORDER BY, so the row order is whatever the database returns.
			ps = conn.prepareStatement("SELECT * from db_role_resource");
			rs = ps.executeQuery();
			while (rs.next()) {
				DBRoleResource dbRoleResource = new DBRoleResource();
				dbRoleResource.setRoleResourceId(rs
						.getInt("ROLE_RESOURCE_ID"));
				dbRoleResource
						.setRoleId(rs.getInt("ROLE_ID"));
				dbRoleResource.setRoleName(rs
						.getString("ROLE_NAME"));
				dbRoleResource.setResourceId(rs
						.getInt("RESOURCE_ID"));
				dbRoleResource.setResourceName(rs
						.getString("RESOURCE_NAME"));
				dbRoleResources.add(dbRoleResource);
			}
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
		return dbRoleResources;
	}

	/***
	 * updateRoleResource 
	 * @Description: 更新单个角色-资源关联数据
	 * @param roleResource 
	 */
	@Override
	public void updateRoleResource(DBRoleResource roleResource) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();
		// 2.更新表数据
		try {
			// All four data columns are overwritten, so the caller must fill in unchanged values
			// as well; role_resource_id selects the row to change.
			ps = conn.prepareStatement("UPDATE db_role_resource SET " +
					"role_id = ?," +
					"role_name = ?," +
					"resource_id = ?," +
					"resource_name = ? " + 
					"WHERE role_resource_id = ?");
			ps.setInt(1, roleResource.getRoleId());
			ps.setString(2, roleResource.getRoleName());
			ps.setInt(3, roleResource.getResourceId());
			ps.setString(4, roleResource.getResourceName());
			ps.setInt(5, roleResource.getRoleResourceId());
			ps.executeUpdate(); // 返回给一个 int类型的数字，该数字代表了影响数据行的数目。
		} catch (SQLException e) {
			logger.warning(e.getMessage());
		} finally {
			// 3.关闭连接
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * @MethodName updateRoleResource 
	 * @Description: 批量更新角色-资源关联数据
	 * @param roleResources 
	 */
	@Override
	public void updateRoleResource(List<DBRoleResource> roleResources) {
		// 1.获取连接
		conn = JDBCUtil.getInstance().getConnection();

		// 2.更新表数据
		try {
			// Same per-element pattern as the other batch methods; an SQLException stops the
			// remaining updates.
			for (DBRoleResource roleResource : roleResources) {
				ps = conn.prepareStatement("UPDATE db_role_resource SET " +
						"role_id = ?," +
						"role_name = ?," +
						"resource_id = ?," +
						"resource_name = ? " + 
						"WHERE role_resource_id = ?");
				ps.setInt(1, roleResource.getRoleId());
				ps.setString(2, roleResource.getRoleName());
				ps.setInt(3, roleResource.getResourceId());
				ps.setString(4, roleResource.getResourceName());
				ps.setInt(5, roleResource.getRoleResourceId());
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
	 * @MethodName initRoleResourceData 
	 * @Description: 按资源组为各角色初始化角色-资源关联数据
	 */
	@Override
	public void initRoleResourceData() {
		
		// 1.获取已经存在的角色信息和资源信息
		List<DBRole> dbRoles = dbRoleService.findAllRole();
		List<DBResource> dbResources = dbResourceService.findAllResource();
		// Collects every link before a single batch insert. Nothing checks for existing rows, so a
		// second run inserts duplicates.
		List<DBRoleResource> dbRoleResources = new ArrayList<DBRoleResource>();

		/* temp：暂存不同资源组的资源信息 */
		List<DBResource> dbResourcesCommon = new ArrayList<DBResource>();   //公有资源组信息
		List<DBResource> dbResourcesSysAdmin = new ArrayList<DBResource>(); //系统管理员资源组信息
		List<DBResource> dbResourcesSecurity = new ArrayList<DBResource>(); //安全管理员资源组信息
		List<DBResource> dbResourcesAuditor = new ArrayList<DBResource>();  //审计管理员资源组信息
		
		// 2.遍历资源信息，按资源组为其分类
		for (DBResource dbResource : dbResources) {
			// Takes the text before the first "_", e.g. "COMMON_LOGIN" gives "COMMON"; a name
			// without "_" yields the whole name, and an empty name makes nextToken throw
			// NoSuchElementException. A prefix that matches none of the four groups is never
			// linked to any role.
			String pathStart = new StringTokenizer(dbResource.getResourceName(),STRING_SEP).nextToken();  //按'_'分割

			/* 遍历时将不同资源组的资源信息放入暂存中 */
			if (pathStart != null && "COMMON".equalsIgnoreCase(pathStart)) {
				// equalsIgnoreCase means "common_login" also falls into the common group.
				dbResourcesCommon.add(dbResource);
			} else if (pathStart != null && "SYSADMIN".equalsIgnoreCase(pathStart)) {
				dbResourcesSysAdmin.add(dbResource);
			} else if (pathStart != null && "SECURITY".equalsIgnoreCase(pathStart)) {
				dbResourcesSecurity.add(dbResource);
			} else if (pathStart != null && "AUDITOR".equalsIgnoreCase(pathStart)) {
				dbResourcesAuditor.add(dbResource);
			}
		}

		/* 遍历获取到的角色信息，同时将不同资源组的资源信息进行关联 */
		for (DBRole dbRole : dbRoles) {
			// 2.1给每个角色添加公有资源信息组
			for (DBResource dbResourceCommon : dbResourcesCommon) {
				// Every role, including any role outside the three named ones, receives all common
				// resources.
				dbRoleResources.add(new DBRoleResource(dbRole.getRoleId(),
						dbRole.getRoleName(), dbResourceCommon.getResourceId(),
						dbResourceCommon.getResourceName()));
			}

			// 2.2判断是否为当前角色为系统管理员
			if (dbRole != null && dbRole.getRoleName().equals("sysadmin")) {
				// The role name is compared case-sensitively with the exact names created by
				// DBRoleServiceImpl.initRoleData, so a role named "SysAdmin" gets only common
				// resources. Example: 3 roles, 2 common, 3 sysadmin, 1 security and 0 auditor
				// resources give 3*2+3+1+0 = 10 rows.
				for (DBResource dbResourceSysAdmin : dbResourcesSysAdmin) {
					dbRoleResources.add(new DBRoleResource(dbRole.getRoleId(),
							dbRole.getRoleName(), dbResourceSysAdmin
									.getResourceId(), dbResourceSysAdmin
									.getResourceName()));
				}
			} 

			// 2.3 判断是否为当前角色为安全管理员
			else if (dbRole != null && dbRole.getRoleName().equals("security")) {
				// Adds the resources whose prefix is SECURITY to the role named exactly
				// "security".
				for (DBResource dbResourceSecurity : dbResourcesSecurity) {
					dbRoleResources.add(new DBRoleResource(dbRole.getRoleId(),
							dbRole.getRoleName(), dbResourceSecurity
									.getResourceId(), dbResourceSecurity
									.getResourceName()));
				}
			} 
			
			// 2.4 判断是否为当前角色为审计管理员
			else if (dbRole != null && dbRole.getRoleName().equals("auditor")) {
				// Adds the resources whose prefix is AUDITOR to the role named exactly "auditor";
				// any other role name gets nothing beyond the common group.
				for (DBResource dbResourceAuditor : dbResourcesAuditor) {
					dbRoleResources.add(new DBRoleResource(dbRole.getRoleId(),
							dbRole.getRoleName(), dbResourceAuditor
									.getResourceId(), dbResourceAuditor
									.getResourceName()));
				}
			} 
		}
		// 3.批量插入角色-资源关联数据
		addRoleResource(dbRoleResources);
	}
}
