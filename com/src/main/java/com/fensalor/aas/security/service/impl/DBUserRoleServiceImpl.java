/*
 * Stores, reads, updates and deletes user-to-role links in a db_user_role table through plain
 * JDBC, and seeds three default links from users and roles looked up through the user and role
 * services. Each method takes a connection from the JDBCUtil singleton into the conn field, keeps
 * its statement and result set in the ps and rs fields, and hands all three to JDBCUtil.close in a
 * finally block. SQLExceptions are logged as warnings and not rethrown, so callers see false, an
 * empty object or list, or nothing at all. createUserRoleTable calls findUserRoleTable first, and
 * initUserRoleData relies on the users and roles already existing.
 */
package com.fensalor.aas.security.service.impl;

import com.fensalor.aas.security.common.JDBCUtil;
import com.fensalor.aas.security.entity.DBRole;
import com.fensalor.aas.security.entity.DBUser;
import com.fensalor.aas.security.entity.DBUserRole;
import com.fensalor.aas.security.service.DBUserRoleService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The conn, ps and rs fields are per instance, so each call replaces what the previous call left
 * in them before using them.
 */
public class DBUserRoleServiceImpl implements DBUserRoleService {
    /**
     * DBUserService
     */
    private DBUserServiceImpl dbUserService = new DBUserServiceImpl();

    /**
     * DBRoleService
     */
    private DBRoleServiceImpl dbRoleService = new DBRoleServiceImpl();

    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(DBUserRoleServiceImpl.class.getName());

    /**
     * create conn
     */
    private Connection conn = null;

    /**
     * create PreparedStatement
     */
    private PreparedStatement ps = null;

    /**
     * create ResultSet
     */
    private ResultSet rs = null;

    /**
     * Reports whether the table exists by asking the connection's metadata instead of querying the
     * table, so a missing table gives false rather than an SQL error.
     */
    @Override
    public boolean findUserRoleTable() {
        boolean isCreated = false;
        // Getting conn.
        conn = JDBCUtil.getInstance().getConnection();

        try {
            // Getting the table db_user_role
            DatabaseMetaData metaData = conn.getMetaData();
            // Restricting the type to TABLE means a view or synonym with the same name does not
            // count as existing.
            String[] type = {"TABLE"};
            // The name is upper case because the unquoted name in the CREATE statement is folded
            // to upper case by SQL-standard databases. The null catalog and schema arguments
            // search every schema, so a table of this name in any schema gives true.
            rs = metaData.getTables(null, null, "DB_USER_ROLE", type);
            // true if the table exists in the database
            isCreated = rs.next();
        } catch (SQLException e) {
            // On a metadata failure isCreated keeps its initial false, which makes
            // createUserRoleTable go on and attempt the CREATE.
            logger.warning(e.getMessage());
        } finally {
            // close rs
            JDBCUtil.close(rs, ps, conn);
        }
        return isCreated;
    }

    @Override
    public boolean createUserRoleTable() {
        // Existence is checked first so repeated calls skip the DDL and return true instead of
        // failing on an existing table.
        boolean isCreate = findUserRoleTable();

        if (isCreate) {
            return true;
        }
        // Getting conn.
        conn = JDBCUtil.getInstance().getConnection();

        // The UNIQUE constraints on user_id and user_name allow at most one role row per user,
        // while role_id is not unique, so one role can hold many users. user_role_id is filled by
        // the database, counting from 1.
        try {
            // Create db_user_role table
            ps = conn.prepareStatement("CREATE TABLE db_user_role ("
                + "user_role_id INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS "
                + "AS IDENTITY (START WITH 1, INCREMENT BY 1),"
                + "user_id INTEGER NOT NULL UNIQUE,"
                + "user_name VARCHAR(64) NOT NULL UNIQUE,"
                + "role_id INTEGER NOT NULL ,"
                + "role_name VARCHAR(64) NOT NULL  )"
            );
            // execute the statement
            ps.executeUpdate();
            // Reached only when the CREATE did not throw; a failed CREATE returns false.
            isCreate = true;
        } catch (SQLException e) {
            logger.warning(e.getMessage());

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return isCreate;
    }

    /**
     * user_role_id is not written; the database generates it. Inserting a second row for the same
     * user_id or user_name breaks a UNIQUE constraint, which is logged and leaves the table
     * unchanged.
     */
    @Override
    public void addUserRole(DBUserRole userRole) {
        // Getting conn.
        conn = JDBCUtil.getInstance().getConnection();

        try {
            ps = conn.prepareStatement("INSERT INTO db_user_role "
                + "(user_id,user_name,role_id,role_name) "
                + "VALUES (?,?,?,?)");

            ps.setInt(1, userRole.getUserId());
            ps.setString(2, userRole.getUserName());
            ps.setInt(3, userRole.getRoleId());
            ps.setString(4, userRole.getRoleName());
            // execute sql
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning(e.getMessage());

        } finally {
            // close rs
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * An empty list opens and closes a connection without running SQL. The first failing insert
     * throws out of the loop, so later elements are skipped, while rows already inserted are not
     * rolled back here.
     */
    @Override
    public void addUserRole(List<DBUserRole> userRoles) {
        // Getting conn.
        conn = JDBCUtil.getInstance().getConnection();

        try {
            // Loop insert user roles

            for (DBUserRole userRole : userRoles) {
                ps = conn.prepareStatement("INSERT INTO db_user_role "
                    + "(user_id,user_name,role_id,role_name) "
                    + "VALUES (?,?,?,?)");

                ps.setInt(1, userRole.getUserId());
                ps.setString(2, userRole.getUserName());
                ps.setInt(3, userRole.getRoleId());
                ps.setString(4, userRole.getRoleName());

                ps.executeUpdate();
                // Each statement is closed before the next is prepared; the last one is then
                // passed to JDBCUtil.close again, and JDBC defines close on a closed statement as
                // having no effect.
                ps.close();
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {

            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Only getUserRoleId is used to match; the other fields of the argument are ignored, and an id
     * with no row deletes nothing without any warning.
     */
    @Override
    public void deleteUserRole(DBUserRole userRole) {

        conn = JDBCUtil.getInstance().getConnection();

        try {
            ps = conn.prepareStatement("DELETE FROM db_user_role "
                + "WHERE user_role_id  = ?");

            ps.setInt(1, userRole.getUserRoleId());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Same loop behaviour as the list insert: an exception stops the remaining deletes.
     */
    @Override
    public void deleteUserRole(List<DBUserRole> userRoles) {
        conn = JDBCUtil.getInstance().getConnection();

        try {
            for (DBUserRole userRole : userRoles) {
                ps = conn.prepareStatement("DELETE FROM db_user_role "
                    + "WHERE user_role_id  = ?");
                ps.setInt(1, userRole.getUserRoleId());
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());

        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Because user_name is UNIQUE, this removes at most one row.
     */
    @Override
    public void deleteUserRoleByUserName(String userName) {
        conn = JDBCUtil.getInstance().getConnection();

        try {
            ps = conn.prepareStatement("DELETE FROM db_user_role "
                + "WHERE user_name  = ?");

            ps.setString(1, userName);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Never returns null: when no row matches, or the query fails, the caller gets a new
     * DBUserRole whose fields were never set.
     */
    @Override
    public DBUserRole findUserRoleByUserName(String userName) {
        DBUserRole dbUserRole = new DBUserRole();

        conn = JDBCUtil.getInstance().getConnection();

        try {
            ps = conn.prepareStatement("SELECT * from db_user_role "
                + "WHERE user_name = ?");

            ps.setString(1, userName);
            rs = ps.executeQuery();
            // With the UNIQUE user_name the loop runs at most once; if it ran more often, the last
            // row's values would win.
            while (rs.next()) {
                // JDBC column labels are matched case-insensitively, so the upper-case names match
                // the lower-case DDL.
                dbUserRole.setUserRoleId(rs.getInt("USER_ROLE_ID"));
                dbUserRole.setUserId(rs.getInt("USER_ID"));
                dbUserRole.setUserName(rs.getString("USER_NAME"));
                dbUserRole.setRoleId(rs.getInt("ROLE_ID"));
                dbUserRole.setRoleName(rs.getString("ROLE_NAME"));
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return dbUserRole;
    }

    /**
     * Collects every row with this role name into a new DBUserRole each; no match or an error
     * gives an empty list.
     */
    @Override
    public List<DBUserRole> findUserRoleByRoleName(String roleName) {
        // create list to store the data of db_user_role table
        List<DBUserRole> dbUserRoles = new ArrayList<>();

        conn = JDBCUtil.getInstance().getConnection();

        try {
            ps = conn.prepareStatement("SELECT * from db_user_role "
                + "WHERE role_name = ?");

            ps.setString(1, roleName);
            rs = ps.executeQuery();
            while (rs.next()) {
                DBUserRole dbUserRole = new DBUserRole();

                dbUserRole.setUserRoleId(rs.getInt("USER_ROLE_ID"));
                dbUserRole.setUserId(rs.getInt("USER_ID"));
                dbUserRole.setUserName(rs.getString("USER_NAME"));
                dbUserRole.setRoleId(rs.getInt("ROLE_ID"));
                dbUserRole.setRoleName(rs.getString("ROLE_NAME"));

                dbUserRoles.add(dbUserRole);
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return dbUserRoles;
    }


    /**
     * No ORDER BY is used, so the list order is whatever the database returns.
     */
    @Override
    public List<DBUserRole> findAllUserRole() {
        List<DBUserRole> dbUserRoles = new ArrayList<>();

        conn = JDBCUtil.getInstance().getConnection();

        try {
            ps = conn.prepareStatement("SELECT * from db_user_role");

            rs = ps.executeQuery();
            while (rs.next()) {
                DBUserRole dbUserRole = new DBUserRole();

                dbUserRole.setUserRoleId(rs.getInt("USER_ROLE_ID"));
                dbUserRole.setUserId(rs.getInt("USER_ID"));
                dbUserRole.setUserName(rs.getString("USER_NAME"));
                dbUserRole.setRoleId(rs.getInt("ROLE_ID"));
                dbUserRole.setRoleName(rs.getString("ROLE_NAME"));

                dbUserRoles.add(dbUserRole);
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return dbUserRoles;
    }

    /**
     * All four data columns are overwritten for the row with the given user_role_id, so the caller
     * must fill every field. Moving a row to a user_id or user_name that another row already has
     * breaks a UNIQUE constraint and is only logged.
     */
    @Override
    public void updateUserRole(DBUserRole userRole) {
        conn = JDBCUtil.getInstance().getConnection();

        try {
            ps = conn.prepareStatement(
                "UPDATE db_user_role SET "
                + "user_id = ?,"
                + "user_name = ?,"
                + "role_id = ?,"
                + "role_name = ? "
                + "WHERE user_role_id = ?");

            ps.setInt(1, userRole.getUserId());
            ps.setString(2, userRole.getUserName());
            ps.setInt(3, userRole.getRoleId());
            ps.setString(4, userRole.getRoleName());
            ps.setInt(5, userRole.getUserRoleId());

            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Updates run one by one; the first failure ends the loop and leaves the later rows unchanged.
     */
    @Override
    public void updateUserRole(List<DBUserRole> userRoles) {
        conn = JDBCUtil.getInstance().getConnection();

        try {
            for (DBUserRole userRole : userRoles) {
                ps = conn.prepareStatement(
                    "UPDATE db_user_role SET "
                    + "user_id = ?,"
                    + "user_name = ?,"
                    + "role_id = ?,"
                    + "role_name = ? "
                    + "WHERE user_role_id = ?");

                ps.setInt(1, userRole.getUserId());
                ps.setString(2, userRole.getUserName());
                ps.setInt(3, userRole.getRoleId());
                ps.setString(4, userRole.getRoleName());
                ps.setInt(5, userRole.getUserRoleId());

                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Links admin to sysadmin, secure to security and audit to auditor, inserting through the list
     * form of addUserRole.
     */
    @Override
    public void initUserRoleData() {
        // Init db_user_role Data

        DBUser dbUserAdmin = dbUserService.findUserByName("admin");
        DBUser dbUserSecure = dbUserService.findUserByName("secure");
        DBUser dbUserAudit = dbUserService.findUserByName("audit");

        DBRole dbRoleSysAdmin = dbRoleService.findRoleByName("sysadmin");
        DBRole dbRoleSecurity = dbRoleService.findRoleByName("security");
        DBRole dbRoleAuditor = dbRoleService.findRoleByName("auditor");

        List<DBUserRole> dbUserRoles = new ArrayList<>();

        // No user_role_id is passed, since the insert statement does not write that column.
        dbUserRoles.add(new DBUserRole(dbUserAdmin.getUserId(),
            dbUserAdmin.getUserName(),
            dbRoleSysAdmin.getRoleId(),
            dbRoleSysAdmin.getRoleName()));

        dbUserRoles.add(new DBUserRole(dbUserSecure.getUserId(),
            dbUserSecure.getUserName(),
            dbRoleSecurity.getRoleId(),
            dbRoleSecurity.getRoleName()));

        dbUserRoles.add(new DBUserRole(dbUserAudit.getUserId(),
            dbUserAudit.getUserName(),
            dbRoleAuditor.getRoleId(),
            dbRoleAuditor.getRoleName()));

        // On a second run the first insert breaks the UNIQUE user_id constraint, the loop stops
        // there, and none of the three links is added again.
        addUserRole(dbUserRoles);

    }
}
