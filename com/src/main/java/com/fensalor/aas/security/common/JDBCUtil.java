package com.fensalor.aas.security.common;

import com.fensalor.aas.security.service.impl.DBResourceServiceImpl;
import com.fensalor.aas.security.service.impl.DBRoleResourceServiceImpl;
import com.fensalor.aas.security.service.impl.DBRoleServiceImpl;
import com.fensalor.aas.security.service.impl.DBUserRoleServiceImpl;
import com.fensalor.aas.security.service.impl.DBUserServiceImpl;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Connections to the security database: embedded Derby in the folder security-db under the
 * instance root. The first open creates the missing tables and seeds them.
 */
public class JDBCUtil {

    private static final Logger logger = Logger.getLogger(JDBCUtil.class.getName());

    private static JDBCUtil instance;

    private final String url;

    private JDBCUtil(String instanceRoot) {
        url = "jdbc:derby:" + new File(instanceRoot, "security-db").getAbsolutePath() + ";create=true";
    }

    public static synchronized JDBCUtil getInstance() {
        if (instance == null) {
            String root = System.getProperty("com.fensalor.aas.instanceRoot");
            instance = new JDBCUtil(root);
            try {
                instance.initTables(root);
            } catch (RuntimeException e) {
                // a refused first open keeps no half-made instance: the next call tries again
                instance = null;
                throw e;
            }
        }
        return instance;
    }

    /**
     * Creates and seeds each table that is missing, in the order the init methods need: resources,
     * roles, users from the admin key file, user-role links, role-resource links. A missing key
     * file is refused before any table is made.
     */
    private void initTables(String instanceRoot) {
        File keyFile = new File(instanceRoot, "config" + File.separator + "admin-keyfile");
        DBUserServiceImpl users = new DBUserServiceImpl();
        boolean noUsers = !users.findUserTable();
        if (noUsers && !keyFile.isFile()) {
            throw new IllegalStateException("The admin key file " + keyFile
                    + " is missing: it must hold the users admin, secure and audit.");
        }
        DBResourceServiceImpl resources = new DBResourceServiceImpl();
        if (!resources.findResourceTable() && resources.createResourceTable()) {
            resources.initResourceData();
        }
        DBRoleServiceImpl roles = new DBRoleServiceImpl();
        if (!roles.findRoleTable() && roles.createRoleTable()) {
            roles.initRoleData();
        }
        if (noUsers && users.createUserTable()) {
            try {
                users.initUserData(keyFile.getPath());
            } catch (IOException e) {
                logger.warning(e.getMessage());
            }
        }
        DBUserRoleServiceImpl userRoles = new DBUserRoleServiceImpl();
        if (!userRoles.findUserRoleTable() && userRoles.createUserRoleTable()) {
            userRoles.initUserRoleData();
        }
        DBRoleResourceServiceImpl roleResources = new DBRoleResourceServiceImpl();
        if (!roleResources.findRoleResourceTable() && roleResources.createRoleResourceTable()) {
            roleResources.initRoleResourceData();
        }
    }

    public Connection getConnection() {
        try {
            return DriverManager.getConnection(url);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot open the security database " + url, e);
        }
    }

    public static void close(ResultSet rs, Statement ps, Connection conn) {
        try {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        }
    }
}
