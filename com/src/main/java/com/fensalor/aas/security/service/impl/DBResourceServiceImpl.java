/*
 * Stores and reads resource records in the db_resource table over plain JDBC, and creates that
 * table on demand. Every method takes a fresh connection from the JDBCUtil singleton and keeps it,
 * its statement and its result set in the shared instance fields. It hands all three to
 * JDBCUtil.close in a finally block. SQL exceptions are logged as warnings rather than thrown, so
 * callers get the default value instead: false, an empty DBResource or an empty list.
 * initResourceData builds rows from ResourceEnum and feeds them through the list form of
 * addResource, so the table must already exist, for example via createResourceTable.
 */
package com.fensalor.aas.security.service.impl;

import com.fensalor.aas.security.Enum.ResourceEnum;
import com.fensalor.aas.security.common.JDBCUtil;
import com.fensalor.aas.security.entity.DBResource;
import com.fensalor.aas.security.service.DBResourceService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class DBResourceServiceImpl implements DBResourceService {
    /**
     * Delimiter for the StringTokenizer in initResourceData; the text of a resource path before
     * the first underscore is compared with GET.
     */
    private static final String STRING_SEP = "_";

    private static final Logger logger = Logger.getLogger(DBResourceServiceImpl.class.getName());

    /**
     * These three fields are rewritten by every call and shared by all methods, so calls on one
     * instance must not overlap; rs is set only by the query methods.
     */
    private Connection conn = null;
    private PreparedStatement ps = null;
    private ResultSet rs = null;



    @Override
    public boolean findResourceTable() {
        boolean isCreated = false;
        conn = JDBCUtil.getInstance().getConnection();
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            String[] type = {"TABLE"};
            // The uppercase pattern DB_RESOURCE matches the unquoted db_resource created below,
            // because SQL stores unquoted identifiers in upper case; any returned row means the
            // table exists.
            rs = metaData.getTables(null,null,"DB_RESOURCE",type);
            isCreated = rs.next();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        return isCreated;
    }

    @Override
    public boolean createResourceTable() {
        // findResourceTable closes its own connection, so a new one is fetched below; an existing
        // table yields true without running any DDL.
        boolean isCreate = findResourceTable();
        if(isCreate){
            return true;
        }
        conn = JDBCUtil.getInstance().getConnection();
        // resource_id is generated by the database, so inserts leave it out, and resource_name
        // must be unique.
        String createTableSql = "CREATE TABLE db_resource (" +
                "resource_id INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)," +
                "resource_alias VARCHAR(64)," +
                "resource_name VARCHAR(64) NOT NULL UNIQUE ," +
                "resource_map_path VARCHAR(512)," +
                "privilege VARCHAR(64))";
        try {
            ps = conn.prepareStatement(createTableSql);
            ps.executeUpdate();
            isCreate = true;
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        // Stays false when the CREATE statement threw, since the exception is only logged.
        return isCreate;
    }

    @Override
    public void addResource(DBResource dbResource) {
        conn = JDBCUtil.getInstance().getConnection();
        try {
            // A duplicate resource_name violates the UNIQUE constraint; the exception is logged
            // and no row is inserted.
            ps = conn.prepareStatement("INSERT INTO db_resource (resource_alias,resource_name,resource_map_path,privilege) VALUES (?,?,?,?)");
            ps.setString(1,dbResource.getResourceAlias());
            ps.setString(2,dbResource.getResourceName());
            ps.setString(3,dbResource.getResourceMapPath());
            ps.setString(4,dbResource.getPrivilege());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
    }

    @Override
    public void addResource(List<DBResource> dbResources) {
        conn = JDBCUtil.getInstance().getConnection();
        try {
            // Each row gets its own statement, closed at the end of its iteration. The first
            // SQLException ends the loop and skips the remaining rows, and this method issues no
            // rollback.
            for (DBResource dbResource : dbResources) {
                ps = conn.prepareStatement("INSERT INTO db_resource (resource_alias,resource_name,resource_map_path,privilege) VALUES (?,?,?,?)");
                ps.setString(1,dbResource.getResourceAlias());
                ps.setString(2,dbResource.getResourceName());
                ps.setString(3,dbResource.getResourceMapPath());
                ps.setString(4,dbResource.getPrivilege());
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
    }

    @Override
    public void deleteResource(DBResource dbResource) {
        conn = JDBCUtil.getInstance().getConnection();
        try {
            // Deletion is keyed only on resource_id, so the object must carry the id read from the
            // table, for example one returned by findResourceByName.
            ps = conn.prepareStatement("DELETE FROM db_resource WHERE resource_id = ?");
            ps.setInt(1,dbResource.getResourceId());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
    }

    @Override
    public void deleteResource(List<DBResource> dbResources) {
        conn = JDBCUtil.getInstance().getConnection();
        try {
            for (DBResource dbResource : dbResources) {
                ps = conn.prepareStatement("DELETE FROM db_resource WHERE resource_id = ?");
                ps.setInt(1,dbResource.getResourceId());
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
    }

    @Override
    public DBResource findResourceByName(String resourceName) {
        // A blank DBResource is returned, never null, when nothing matches or the query fails;
        // callers have to inspect its fields to tell.
        DBResource dbResource = new DBResource();
        conn = JDBCUtil.getInstance().getConnection();
        try {
            ps = conn.prepareStatement("SELECT * from db_resource WHERE resource_name = ?");
            ps.setString(1,resourceName);
            rs = ps.executeQuery();
            // Because resource_name is UNIQUE, at most one row arrives here.
            while (rs.next()){
                dbResource.setResourceId(rs.getInt("RESOURCE_ID"));
                dbResource.setResourceAlias(rs.getString("RESOURCE_ALIAS"));
                dbResource.setResourceName(rs.getString("RESOURCE_NAME"));
                dbResource.setResourceMapPath(rs.getString("RESOURCE_MAP_PATH"));
                dbResource.setPrivilege(rs.getString("PRIVILEGE"));
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        return dbResource;
    }

    @Override
    public DBResource findResourceByAlias(String resourceAlias) {
        DBResource dbResource = new DBResource();
        conn = JDBCUtil.getInstance().getConnection();
        try {
            ps = conn.prepareStatement("SELECT * from db_resource WHERE resource_alias = ?");
            ps.setString(1,resourceAlias);
            rs = ps.executeQuery();
            // resource_alias has no unique constraint. If several rows match, each one overwrites
            // the previous values, so the last row read is returned.
            while (rs.next()){
                dbResource.setResourceId(rs.getInt("RESOURCE_ID"));
                dbResource.setResourceAlias(rs.getString("RESOURCE_ALIAS"));
                dbResource.setResourceName(rs.getString("RESOURCE_NAME"));
                dbResource.setResourceMapPath(rs.getString("RESOURCE_MAP_PATH"));
                dbResource.setPrivilege(rs.getString("PRIVILEGE"));
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        return dbResource;
    }

    @Override
    public List<DBResource> findAllResource() {
        // The list stays empty when the table has no rows or the query fails.
        List<DBResource> dbResources = new ArrayList<>();
        conn = JDBCUtil.getInstance().getConnection();
        try {
            ps = conn.prepareStatement("SELECT * from db_resource");
            rs = ps.executeQuery();
            while (rs.next()){
                DBResource dbResource = new DBResource();
                dbResource.setResourceId(rs.getInt("RESOURCE_ID"));
                dbResource.setResourceAlias(rs.getString("RESOURCE_ALIAS"));
                dbResource.setResourceName(rs.getString("RESOURCE_NAME"));
                dbResource.setResourceMapPath(rs.getString("RESOURCE_MAP_PATH"));
                dbResource.setPrivilege(rs.getString("PRIVILEGE"));
                dbResources.add(dbResource);
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        return dbResources;
    }

    @Override
    public void updateResource(DBResource dbResource) {
        conn = JDBCUtil.getInstance().getConnection();
        try {
            // All four columns are overwritten with the object's values, nulls included, for the
            // row whose resource_id matches; when no id matches, nothing changes.
            ps = conn.prepareStatement("UPDATE db_resource SET resource_alias = ?," +
                    "resource_name = ?,resource_map_path = ?,privilege = ? WHERE resource_id = ?");
            ps.setString(1,dbResource.getResourceAlias());
            ps.setString(2,dbResource.getResourceName());
            ps.setString(3,dbResource.getResourceMapPath());
            ps.setString(4,dbResource.getPrivilege());
            ps.setInt(5,dbResource.getResourceId());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
    }

    @Override
    public void updateResource(List<DBResource> dbResources) {
        conn = JDBCUtil.getInstance().getConnection();
        try {
            // As in the list form of addResource, the first failing row stops the remaining
            // updates.
            for (DBResource dbResource : dbResources) {
                ps = conn.prepareStatement("UPDATE db_resource SET resource_alias = ?," +
                        "resource_name = ?,resource_map_path = ?,privilege = ? WHERE resource_id = ?");
                ps.setString(1,dbResource.getResourceAlias());
                ps.setString(2,dbResource.getResourceName());
                ps.setString(3,dbResource.getResourceMapPath());
                ps.setString(4,dbResource.getPrivilege());
                ps.setInt(5,dbResource.getResourceId());
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            logger.warning(e.getMessage());
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
    }

    @Override
    public void initResourceData(){
        // Every ResourceEnum constant is checked in declaration order, and each one kept is stored
        // with privilege "true".
        List<DBResource> dbResources = new ArrayList<>();
        ResourceEnum[] resourceEnums = ResourceEnum.values();
        for (ResourceEnum resourceEnum : resourceEnums) {
            // Skip resources whose path starts with the GET method prefix
            if(!"GET".equals(new StringTokenizer(resourceEnum.getResourcePath(),STRING_SEP).nextToken())){
                // The first token is the text before the first underscore, so a path such as
                // GET_user_list is skipped while POST_user_add is stored. An empty path, or one of
                // only underscores, makes nextToken throw NoSuchElementException.
                DBResource dbResource = new DBResource(resourceEnum.getResourceAlias(),
                        resourceEnum.getResourceName(),resourceEnum.getResourcePath(),"true");
                dbResources.add(dbResource);
            }
        }
        // All rows are inserted in one call. Running this a second time hits the UNIQUE
        // resource_name, so the first repeated name stops the batch and the remaining rows are
        // skipped.
        addResource(dbResources);
    }

}
