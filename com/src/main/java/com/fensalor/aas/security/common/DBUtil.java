/*
 * Static helpers that keep database users, roles, resources and their mapping rows consistent.
 * Each mutating method validates names, checks existence with a find-by-name lookup, then writes
 * mapping rows and main rows in a fixed order. Passwords are stored as a random 8-byte salt plus a
 * salted hash, both Base64 text, beside the algorithm name. Adding or updating a user also records
 * the encoded hash in a JSON password history that is loaded once at class load and rewritten
 * whole. Mutators synchronize on the class, while the authentication and authorization readers do
 * not.
 */
package com.fensalor.aas.security.common;

import com.fensalor.aas.security.entity.DBResource;
import com.fensalor.aas.security.entity.DBRole;
import com.fensalor.aas.security.entity.DBRoleResource;
import com.fensalor.aas.security.entity.DBUser;
import com.fensalor.aas.security.entity.DBUserRole;
import com.fensalor.aas.security.service.impl.DBResourceServiceImpl;
import com.fensalor.aas.security.service.impl.DBRoleResourceServiceImpl;
import com.fensalor.aas.security.service.impl.DBRoleServiceImpl;
import com.fensalor.aas.security.service.impl.DBUserRoleServiceImpl;
import com.fensalor.aas.security.service.impl.DBUserServiceImpl;
import com.fensalor.util.Base64;
import com.sun.enterprise.util.Utility;
import com.sun.enterprise.util.i18n.StringManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class DBUtil{
    /**
     * One instance of each service is created at class load and shared by every static method
     * here; authenticateViaUserDB builds its own local instances of two of them instead.
     */
    private static DBUserServiceImpl dbUserService = new DBUserServiceImpl();
    private static  DBUserRoleServiceImpl dbUserRoleService = new DBUserRoleServiceImpl();
    private static  DBRoleServiceImpl dbRoleService = new DBRoleServiceImpl();
    private static  DBRoleResourceServiceImpl dbRoleResourceService = new DBRoleResourceServiceImpl();
    private static  DBResourceServiceImpl dbResourceService = new DBResourceServiceImpl();

    private static final String SAVED_ROLE = "Saved_Role";

    private static final StringManager strings = StringManager.getManager(DBUtil.class);
    private static final int SALT_SIZE = 8; // Number of bytes.
    private static final String ALGO_SHA256 = "SHA-256";

    private static Logger logger = Logger.getLogger(DBUtil.class.getName());

    static {
        // Loads the password history of earlier runs, which JSONFileUtil.persist rewrites whole.
        File history = new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config" + File.separator + "history-password.json");
        // The same instance-root-based path is rebuilt in updateUser and addUser, so all three
        // must stay in step or history is read from one file and written to another.
        if (history.exists()) JSONFileUtil.parseEntityJSON(history);
    }

    /**
     * Characters become bytes in the platform default charset, so one password hashes differently
     * under different default charsets. A conversion failure surfaces as IllegalArgumentException,
     * and the hashing itself is left to SSHA.compute.
     */
    public static byte[] computeUserPwdHash(byte[] salt, char[] pwd, String algo) {
        byte[] pwdBytes = null;
        try {
            pwdBytes = Utility.convertCharArrayToByteArray(pwd, Charset.defaultCharset().displayName());
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
        
        return SSHA.compute(salt, pwdBytes, algo);
    }

    /**
     * Recomputes the hash from the stored salt and algorithm and compares Base64 text, so it
     * matches only when salt, password bytes and algorithm all agree. A user with no stored hash
     * is rejected before any decoding.
     */
    public static Boolean isRightPwd(DBUser dbUser,char[] password) throws IOException {
        boolean isRightPwd = false;
            //user   salt+hash  decode
            //salt与password 根据user中的规则shaxxx计算得到hash
        if (dbUser.getPwdHash() == null) return false;
        byte[] saltBytes = Base64.decode(dbUser.getSalt());
        String pwdHash = dbUser.getPwdHash();
        String algo = dbUser.getAlgorithm();
        String validatePwdHash = Base64.encode(computeUserPwdHash(saltBytes,password,algo));
        //计算hash与user中的hash是否一致
        if(pwdHash != null && validatePwdHash != null){
            if(pwdHash.equals(validatePwdHash)) isRightPwd = true;
        }
        return isRightPwd;

    }

    /**
     * Unlike isRightPwd, this compares raw bytes through SSHA.verify. Any exception thrown while
     * decoding, converting or verifying becomes false instead of propagating.
     */
    public static Boolean authenticate(DBUser user, char[] password) {
        if (user == null)
            return false;
        boolean ok = false;
        try {
            ok = SSHA.verify(Base64.decode(user.getSalt()), Base64.decode(user.getPwdHash()),
                    Utility.convertCharArrayToByteArray(password, Charset.defaultCharset().displayName()), user.getAlgorithm());
        } catch (Exception e) {
            return false;
        }
        return ok;
    }

    /**
     * Passes a null mail, which leaves the stored mail unchanged.
     */
    public static synchronized boolean updateUser(String name,
            String newName, char[] password, String roleName) throws IllegalArgumentException, IOException {

            return updateUser(name, newName, password, roleName, null);

    }

    /**
     * Runs in this order: validate, load the user, rename, remap the role, rehash, save, then
     * write history. The database row is saved before the JSON history, so an exception while
     * writing history leaves the row changed but the history stale.
     */
    public static synchronized boolean updateUser(String name,
            String newName, char[] password, String roleName, String mail) throws IllegalArgumentException, IOException {
        DBUser dbUser;
        DBRole dbRole;

        // The user information must exist.
        validateUserName(name);

        // Lookups here signal absence by an entity whose id is null rather than by a null result,
        // so every existence check tests the id.
        if((dbUser = dbUserService.findUserByName(name)).getUserId() == null) {
            String msg = strings.getString("filerealm.nouser", name);
            throw new IllegalArgumentException(msg);
        }

        // Validate the new name, groups, and password, if any.
        validateUserName(newName);
        // A null or empty role name passes and keeps the user's current role mapping.
        validateOptionalRoleName(roleName);
        if (password != null) {
            validatePassword(password);
        }

        // If changing the name, must not already exist.
        if (!name.equals(newName)) {
            if (dbUserService.findUserByName(newName).getUserId() != null) {
                String msg = strings.getString("filerealm.dupuser", newName);
                throw new IllegalArgumentException(msg);
            }
            dbUser.setUserName(newName);
            // The history entry is renamed before the database row is saved.
            JSONFileUtil.updateUserName(name, newName);
        }

        dbRole = dbRoleService.findRoleByName(roleName);
        // The mapping is found by the old name because, at this point, the stored row still
        // carries it.
        DBUserRole dbUserRole = dbUserRoleService.findUserRoleByUserName(name);
        // A known role replaces any existing mapping with a new row under the possibly new name.
        // If the role is unknown or null, only a rename is applied to the old row: renaming alice
        // to bob with no role turns the mapping's user name into bob.
        if(roleName != null && dbRole.getRoleId() != null) {
            if(dbUserRole.getUserRoleId() != null) dbUserRoleService.deleteUserRole(dbUserRole);
            DBUserRole dbUserRoleNew = new DBUserRole(dbUser.getUserId(),dbUser.getUserName(),dbRole.getRoleId(),dbRole.getRoleName());
            dbUserRoleService.addUserRole(dbUserRoleNew);
        } else if (!name.equals(newName) && dbUserRole.getUserRoleId() != null) {
            // the role stays, under the new name
            dbUserRole.setUserName(newName);
            dbUserRoleService.updateUserRole(dbUserRole);
        }


        // With no new password the salt and hash stay as they are; a stored algorithm of exactly
        // "RESET" is switched to SHA-256.
        if (password == null) {
            if ((dbUser.getAlgorithm()).equals("RESET")) {
                dbUser.setAlgorithm(ALGO_SHA256);
            }
        } else {
            // the new hash is made with the algorithm that is stored beside it
            dbUser.setAlgorithm(ALGO_SHA256);
            // setPassword draws a fresh salt, so even the same password yields a different stored
            // hash.
            setPassword(dbUser, password);
        }
        if(mail != null) {
            dbUser.setMail(mail);
        }

        dbUserService.updateUser(dbUser);

        //password.json
        String ssha = SSHA.encode(Base64.decode(dbUser.getSalt()), Base64.decode(dbUser.getPwdHash()), dbUser.getAlgorithm());
        // The current salt, hash and algorithm are written under the new name even when the
        // password did not change, then the whole history file is rewritten.
        JSONFileUtil.writeEntityJSON(newName,ssha);
        JSONFileUtil.persist(new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config" + File.separator + "history-password.json"));

        return true;
    }

    /**
     * Unlike updateUser, the role here is mandatory. The new row is always stored with privilege
     * "false" and SHA-256.
     */
    public static synchronized boolean addUser(String name, char[] password, String role, boolean privilege,String mail) {
            validateUserName(name);
            validatePassword(password);
            validateRoleName(role);

        if(dbUserService.findUserByName(name).getUserId() != null) {
            String msg = strings.getString("filerealm.dupuser", name);
            throw new IllegalArgumentException(msg);
        }

        // Generate salted hash
        SecureRandom rng = SharedSecureRandomImpl.get();
        byte salt[] = new byte[SALT_SIZE];
        // Every user gets a new random 8-byte salt, so two users with the same password get
        // different hashes.
        rng.nextBytes(salt);
        byte hash[];
        try {
            hash = SSHA.compute(salt,Utility.convertCharArrayToByteArray(password, Charset.defaultCharset().displayName()), ALGO_SHA256);
        } catch(Exception ex) {
            logger.warning(ex.getMessage());
           // A conversion failure returns false before anything is stored, whereas updateUser
           // throws in the same case.
           return false;
        }
        DBUser dbUser = new DBUser(name, Base64.encode(hash), Base64.encode(salt), ALGO_SHA256, "false",mail);
        dbUserService.addUser(dbUser);

        // Re-read by name so the mapping row carries the id the store assigned on insert.
        DBUser dbUserNew = dbUserService.findUserByName(name);
        DBRole dbRole = dbRoleService.findRoleByName(role);
        
        DBUserRole dbUserRole = new DBUserRole(dbUserNew.getUserId(),dbUserNew.getUserName(),dbRole.getRoleId(),dbRole.getRoleName());
        dbUserRoleService.addUserRole(dbUserRole);

        //password.json
        String ssha = SSHA.encode( salt,hash, dbUser.getAlgorithm());
            // The history entry uses the same salt and hash just stored, then the file is
            // rewritten whole.
            JSONFileUtil.writeEntityJSON(name,ssha);

        JSONFileUtil.persist(new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config" + File.separator + "history-password.json"));
        
        return true;
    }

    /**
     * Existence is checked against the store by name, while the privilege flag is read from the
     * passed object.
     */
    public synchronized static Boolean deleteUser(DBUser dbUser) throws IllegalArgumentException {
        if(dbUserService.findUserByName(dbUser.getUserName()).getUserId() == null) {
            String msg = strings.getString("filerealm.nouser", dbUser.getUserName());
            throw new IllegalArgumentException(msg);
        }

        //Make sure we are not deleting a privileged user.
        if (Boolean.valueOf(dbUser.getPrivilege())) {
            String msg = strings.getString("filerealm.privilegeuser");
            throw new IllegalArgumentException(msg);
        }

        //User exists, and is not priviledged. Delete user-role mapping first.
        dbUserRoleService.deleteUserRoleByUserName(dbUser.getUserName());

        dbUserService.deleteUser(dbUser);
        return true;
    }

    /**
     * Role deletion clears user-role rows, then role-resource rows, and only then the role itself,
     * so no mapping row outlives its role.
     */
    public synchronized static boolean deleteRole(DBRole dbRole) throws IllegalArgumentException {
         if( dbRoleService.findRoleByName(dbRole.getRoleName()).getRoleId() == null) {
             String msg = strings.getString("dbtable.norole", dbRole.getRoleName());
             throw new IllegalArgumentException(msg);
         }

        if (Boolean.valueOf(dbRole.getPrivilege())) {
            String msg = strings.getString("dbtable.privilegerole");
            throw new IllegalArgumentException(msg);
        }

        //delete user-role mappings of this role
        List<DBUserRole> dbUserRoleList = dbUserRoleService.findUserRoleByRoleName(dbRole.getRoleName());
        dbUserRoleService.deleteUserRole(dbUserRoleList);

        //delete role-resource mapping
        List<DBRoleResource> dbRoleResourceList = dbRoleResourceService.findRoleResourceByRoleName(dbRole.getRoleName());
        dbRoleResourceService.deleteRoleResource(dbRoleResourceList);

        dbRoleService.deleteRole(dbRole);
        return true;
    }

    /**
     * Resources are resolved before the role is inserted, so an unknown resource throws before
     * anything is written. An empty array creates a role with no resources.
     */
    public synchronized static boolean addRole(String roleName, String[] resources) throws IllegalArgumentException {
           validateRoleName(roleName);
        DBRole dbRole = new DBRole(roleName, "false");

        if(dbRoleService.findRoleByName(roleName).getRoleId() != null) {
            String msg = strings.getString("dbtable.duprole", roleName);
                throw new IllegalArgumentException(msg);
        }
        List<DBResource> dbResources = findResources(resources);
        dbRoleService.addRole(dbRole);

        // Re-read so the mapping rows get the role id assigned on insert.
        DBRole dbRoleNew = dbRoleService.findRoleByName(roleName);
        for(DBResource dbResource : dbResources) {
            DBRoleResource dbRoleResource = new DBRoleResource(dbRoleNew.getRoleId(),dbRoleNew.getRoleName(),dbResource.getResourceId(),dbResource.getResourceName());
            dbRoleResourceService.addRoleResource(dbRoleResource);
        }
        return true;
    }

    /**
     * Replaces the role's whole resource set: all existing role-resource rows are deleted and one
     * row per given resource is added. Privileged roles are refused.
     */
    public synchronized static boolean updateRole(String roleName, String[] resources) {
        validateRoleName(roleName);
        DBRole dbRole;
        if ((dbRole = dbRoleService.findRoleByName(roleName)).getRoleId() == null) {
            String msg = strings.getString("dbtable.norole", roleName);
                throw new IllegalArgumentException(msg);
        }

        if (Boolean.valueOf(dbRole.getPrivilege())) {
            String msg = strings.getString("dbtable.privilegerole");
            throw new IllegalArgumentException(msg);
        }
        // Resolving first means an unknown resource throws while the old resource set is still
        // intact.
        List<DBResource> dbResources = findResources(resources);
        List<DBRoleResource> dbRoleResourceList = dbRoleResourceService.findRoleResourceByRoleName(dbRole.getRoleName());
        dbRoleResourceService.deleteRoleResource(dbRoleResourceList);

        for(DBResource dbResource : dbResources) {
            DBRoleResource dbRoleResource = new DBRoleResource(dbRole.getRoleId(),dbRole.getRoleName(),dbResource.getResourceId(),dbResource.getResourceName());
            dbRoleResourceService.addRoleResource(dbRoleResource);
        }
        dbRoleService.updateRole(dbRole);
        return true;
    }

    /** Looks every resource up, before a role is written, and refuses the first unknown one. */
    private static List<DBResource> findResources(String[] resources) {
        List<DBResource> dbResources = new ArrayList<>();
        // Order is kept and a name given twice is looked up and added twice, which yields two
        // mapping rows for it.
        for(String resource:resources) {
            validateResourceName(resource);
            DBResource dbResource;
            if((dbResource = dbResourceService.findResourceByName(resource)).getResourceId() == null) {
                String msg = strings.getString("dbtable.noresource", resource);
                throw new IllegalArgumentException(msg);
            }
            dbResources.add(dbResource);
        }
        return dbResources;
    }

    /**
     * Existence is checked against the store, the privilege flag comes from the passed object, and
     * role-resource rows are removed before the resource.
     */
    public synchronized static boolean deleteResource(DBResource dbResource) throws IllegalArgumentException {
        if(dbResourceService.findResourceByName(dbResource.getResourceName()).getResourceId() == null) {
            String msg = strings.getString("dbtable.noresource", dbResource.getResourceName());
            throw new IllegalArgumentException(msg);
        }

        if (Boolean.valueOf(dbResource.getPrivilege())) {
            String msg = strings.getString("dbtable.privilegeresource");
            throw new IllegalArgumentException(msg);
        }

        //delete resource-role mapping
        List<DBRoleResource> dbRoleResourceList = dbRoleResourceService.findRoleResourceByResourceName(dbResource.getResourceName());
        dbRoleResourceService.deleteRoleResource(dbRoleResourceList);

        dbResourceService.deleteResource(dbResource);
        return true;
    }

    public synchronized static boolean addResource(DBResource dbResource) throws IllegalArgumentException {
            validateResourceName(dbResource.getResourceName());
            validateResourceMapPath(dbResource.getResourceMapPath());

        if((dbResourceService.findResourceByName(dbResource.getResourceName()).getResourceId()) != null) {
            String msg = strings.getString("dbtable.dupresource", dbResource.getResourceName());
            throw new IllegalArgumentException(msg);
        }
        // A clash on either the name or the alias is refused, both with the same message key.
        if((dbResourceService.findResourceByAlias(dbResource.getResourceAlias()).getResourceId()) != null) {
            String msg = strings.getString("dbtable.dupresource", dbResource.getResourceAlias());
            throw new IllegalArgumentException(msg);
        }
        dbResourceService.addResource(dbResource);
        return true;
    }

    /**
     * The stored row is found by the incoming name and its privilege flag decides refusal. Alias,
     * name and map path are then copied onto that row, so the name written is always the one
     * searched for.
     */
    public synchronized static boolean updateResource(DBResource dbResource) throws IllegalArgumentException {
        validateResourceName(dbResource.getResourceName());
        validateResourceMapPath(dbResource.getResourceMapPath());

        DBResource dbResourcebyDB;

        if ((dbResourcebyDB = dbResourceService.findResourceByName(dbResource.getResourceName())).getResourceId() == null) {
            String msg = strings.getString("dbtable.noresource", dbResource.getResourceName());
            throw new IllegalArgumentException(msg);
        }

        if (Boolean.valueOf(dbResourcebyDB.getPrivilege())) {
            String msg = strings.getString("dbtable.privilegeresource");
            throw new IllegalArgumentException(msg);
        }

        dbResourcebyDB.setResourceAlias(dbResource.getResourceAlias());
        dbResourcebyDB.setResourceName(dbResource.getResourceName());
        dbResourcebyDB.setResourceMapPath(dbResource.getResourceMapPath());
        dbResourceService.updateResource(dbResourcebyDB);
        return true;
    }

    private static void validateUserName(String name) throws IllegalArgumentException {
        if (name == null || name.length() == 0) {
            String msg = strings.getString("filerealm.noname");
            throw new IllegalArgumentException(msg);
        }
        if (!isValid(name, true)) {
            String msg = strings.getString("filerealm.badname", name);
            throw new IllegalArgumentException(msg);
        }
        if (!name.equals(name.trim())) {
            String msg = strings.getString("filerealm.badspaces", name);
            throw new IllegalArgumentException(msg);
        }
    }

    private static boolean isValid(String s, boolean userName) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The '@' is accepted only for user names; role names allow the same set without it.
            if (!(Character.isLetterOrDigit(c) || Character.isWhitespace(c) || "_-.".indexOf(c) != -1 || (userName && c == '@'))) {
                return false;
            }
        }
        return true;
    }

    private static void validatePassword(char[] pwd) throws IllegalArgumentException {
        // Arrays.equals(null, pwd) is true only when pwd is null, so an empty array passes this
        // check and the loop below.
        if (Arrays.equals(null, pwd)) {
            String msg = strings.getString("filerealm.emptypwd");
            throw new IllegalArgumentException(msg);
        }
        // Now validate char by char.
        for (char c : pwd) {
            // isSpaceChar tests for Unicode space separators, so an ordinary space is refused
            // while a tab, which is not a space separator, passes.
            if (Character.isSpaceChar(c)) {
                String msg = strings.getString("filerealm.badspacespwd");
                throw new IllegalArgumentException(msg);
            }
        }
    }

    /**
     * Same rules as user names except '@', but here a missing name is an error.
     */
    private static void validateRoleName(String role) throws IllegalArgumentException {
        if (role == null || role.length() == 0) {
            String msg = strings.getString("filerealm.nogroup");
            throw new IllegalArgumentException(msg);
        } else {
            if (!isValid(role, false)) {
                String msg = strings.getString("filerealm.badchars", role);
                throw new IllegalArgumentException(msg);
            }
            if (!role.equals(role.trim())) {
                String msg = strings.getString("filerealm.badspaces", role);
                throw new IllegalArgumentException(msg);
            }
        }
    }

    /**
     * Applies the role-name rules only when a name is given; null or empty passes untouched.
     */
    private static void validateOptionalRoleName(String role) throws IllegalArgumentException {
        // null role is allowed
        if (role == null || role.length() == 0) {

        } else {
            if (!isValid(role, false)) {
                String msg = strings.getString("filerealm.badchars", role);
                throw new IllegalArgumentException(msg);
            }
            if (!role.equals(role.trim())) {
                String msg = strings.getString("filerealm.badspaces", role);
                throw new IllegalArgumentException(msg);
            }
        }
    }

    private static void validateResourceName(String resourceName) {

    }

    private static void validateResourceMapPath(String resourceMapPath) {

    }

    /**
     * Salt is set on the user before hashing, and the hash uses the user's algorithm, falling back
     * to SHA-256 when none is set.
     */
    private static void setPassword(DBUser user, char[] pwd) throws IllegalArgumentException {
        assert (user != null);

        byte[] pwdBytes = null;

        try {
            pwdBytes  = Utility.convertCharArrayToByteArray(pwd,Charset.defaultCharset().displayName());
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }

        SecureRandom rng = SharedSecureRandomImpl.get();
        byte[] salt = new byte[SALT_SIZE];
        rng.nextBytes(salt);
        user.setSalt(Base64.encode(salt));
        String algo = user.getAlgorithm();
        if (algo == null) algo = ALGO_SHA256;
        byte[] hash = SSHA.compute(salt, pwdBytes, algo);
        user.setPwdHash(Base64.encode(hash));
    }

    /**
     * 数据库身份验证
     * @param userName
     * @param password
     * @return
     */
    public static DBRole authenticateViaUserDB(String userName,String password) throws IOException {

        DBUser dbUser = dbUserService.findUserByName(userName);
        try {
            if (isRightPwd(dbUser,password.toCharArray())) {
               DBUserRoleServiceImpl dbUserRoleService = new DBUserRoleServiceImpl();
               DBRoleServiceImpl dbRoleService = new DBRoleServiceImpl();

               // The role is reached through the user-role mapping's role name, so a user without
               // a mapping row has no role to return.
               DBUserRole dbUserRole = dbUserRoleService.findUserRoleByUserName(userName);
               DBRole dbRole = dbRoleService.findRoleByName(dbUserRole.getRoleName());

               return dbRole;
            }else {
                return null;
            }
        }catch (IOException e){
            throw e;
        }
    }

    /**
     * @param roleName
     * @param resource
     * @param action
     * @return
     */
    public static Boolean isAuthorized(String roleName,String resource,String action) {

        // Returns true as soon as any path of any resource mapped to the role covers the resource,
        // and false for a missing role or resource.
        if(roleName == null || roleName.equals("")) return false;

        if(resource == null || resource.equals("")) return false;

        List<DBRoleResource> dbRoleResourceList = dbRoleResourceService.findRoleResourceByRoleName(roleName);
        for(DBRoleResource dbRoleResource : dbRoleResourceList){
            // Each mapping row is resolved to its resource by name to read the current
            // comma-separated map path.
            DBResource dbResource = dbResourceService.findResourceByName(dbRoleResource.getResourceName());
            String resourceMapPath = dbResource.getResourceMapPath();
            StringTokenizer resourcePath = new StringTokenizer(resourceMapPath,",");
            while (resourcePath.hasMoreTokens()) {
                String mapPath = resourcePath.nextToken();
                // a trailing "/*" stands for any path below, as in hasResourcePermission
                if (mapPath.endsWith("*") ? resource.startsWith(mapPath.substring(0, mapPath.length() - 2))
                        : resource.equals(mapPath)) return true;
            }
        }

        return false;
    }

    /**
     * Returns true without checking when the role or list is null, when the path has no ".jsf", or
     * when it contains "jsf.js.jsf"; otherwise a path is allowed only if it starts with some
     * resource's prefix.
     */
    public static boolean hasResourcePermission(String roleName,String accessPath,List<DBResource> dbResourceList) {

        // only .jsf pages (except jsf.js.jsf) of a known role are checked
        if (roleName == null || !accessPath.contains(".jsf") ||
                dbResourceList == null || accessPath.contains("jsf.js.jsf")) return true;


        for(DBResource dbResource : dbResourceList){
            String resourceMapPath = dbResource.getResourceMapPath();
            StringTokenizer resourcePath = new StringTokenizer(resourceMapPath,",");
            while (resourcePath.hasMoreTokens()) {
                String mapPath = resourcePath.nextToken();
                // strip the trailing "/*" to get the path prefix
                if(mapPath.endsWith("*")) {
                    mapPath = mapPath.substring(0,mapPath.length() - 2);
                }
                // Here every entry is a prefix, even one without "*": "/index.jsf" also matches
                // "/index.jsf?tab=1".
                if(accessPath.startsWith(mapPath)) return true;
            }
        }
        return false;

    }

}
