/*
 * Builds the admin user list by joining database user records with password-strategy records kept
 * in files under the server config directory. The constructor first applies login limits from the
 * security service's properties to PasswordStrategyHelper. It then creates a strategy record for
 * each database user that lacks one and fills role, attempt limit and privilege on every User.
 * delete changes both the database and the strategy records, updateUserPasswordTime records a
 * password change through the helper, and persist saves the helper's records.
 */
package com.fensalor.aas.admingui.common.security;

import com.fensalor.aas.admingui.common.security.audit.EventType;
import com.fensalor.aas.admingui.common.util.GuiUtil;
import com.fensalor.aas.api.admin.ServerEnvironment;
import com.fensalor.aas.security.common.DBUtil;
import com.fensalor.aas.security.common.FileRealmHelper;
import com.fensalor.aas.security.entity.DBUser;
import com.fensalor.aas.security.entity.DBUserRole;
import com.fensalor.aas.security.service.impl.DBUserRoleServiceImpl;
import com.fensalor.aas.security.service.impl.DBUserServiceImpl;
import com.sun.enterprise.config.serverbeans.SecurityService;
import com.sun.enterprise.security.SecurityServicesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.glassfish.hk2.api.ServiceLocator;
import org.jvnet.hk2.config.types.Property;

public class UsersBean {

    private PasswordStrategyHelper passwordStrategyHelper;

    private FileRealmHelper fileRealmHelper;

    /**
     * Resolved once when the class loads and shared by all instances.
     */
    private final static ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();

    private DBUserServiceImpl dbUserService = new DBUserServiceImpl();

    private DBUserRoleServiceImpl dbUserRoleService = new DBUserRoleServiceImpl();

    /**
     * Built by the constructor and rebuilt by delete; it stays null when an IOException cuts the
     * constructor short before the list is built.
     */
    private User[] users;

    public UsersBean() {
        File configDir = habitat.getService(ServerEnvironment.class).getConfigDirPath();
        String passwordStrategy = "admin-userConfig";
        String adminkey = "admin-keyfile";
        try {
            this.passwordStrategyHelper = new PasswordStrategyHelper(new File(configDir, passwordStrategy));
            this.fileRealmHelper = new FileRealmHelper(new File(configDir, adminkey).getAbsolutePath());
            SecurityService securityService = habitat.getService(SecurityService.class);
            List<Property> properties = securityService.getProperty();
            for (Property property : properties) {
                // Property names match regardless of case. A value that is not an integer throws
                // NumberFormatException, which the IOException handler does not catch.
                switch (property.getName().toUpperCase()) {
                    case "MAXLOGINATTEMPTS":
                        passwordStrategyHelper.setMaxLoginAttempts(Integer.valueOf(property.getValue()));
                        break;
                    case "PWDRESTOREMINUTE":
                        passwordStrategyHelper.setPwdRestoreMinute(Integer.valueOf(property.getValue()));
                        break;
                    case "PWDVALIDATEDAY":
                        passwordStrategyHelper.setPwdValidateDay(Integer.valueOf(property.getValue()));
                        break;
                    default:
                        break;
                }
            }
            final List<DBUser> dbUserList = dbUserService.findAllUser();
            List<User> userList = new ArrayList<>();
            boolean persist = false;
            for (DBUser dbUser : dbUserList) {
                String userName = dbUser.getUserName();
                // A database user without a strategy record gets a fresh one. The flag makes the
                // constructor save once after the loop instead of once per user.
                User user = passwordStrategyHelper.getUser(userName);
                if (user == null) {
                    user = passwordStrategyHelper.addUser(userName);
                    persist = true;
                }
                // The role row is dereferenced without a null check, so each database user needs
                // one.
                DBUserRole dbUserRole = dbUserRoleService.findUserRoleByUserName(userName);
                user.setRole(dbUserRole.getRoleName());
                user.setMaxLoginAttempted(this.passwordStrategyHelper.getMaxLoginAttempts());
                // Privilege is normalized to the strings TRUE or FALSE; anything Boolean.valueOf
                // does not read as true becomes FALSE.
                user.setPrivilege(Boolean.valueOf(dbUser.getPrivilege()) ? "TRUE" : "FALSE");
                userList.add(user);
            }
            this.users = userList.toArray(new User[0]);
            if (persist) {
                this.passwordStrategyHelper.persist();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void persist() throws IOException {
        this.passwordStrategyHelper.persist();
    }

    /**
     * Each selected user is removed from the database first, then from the strategy records and
     * the local list, and one save follows the loop. If a removal throws, earlier removals stay
     * done while users and the saved records are left unchanged.
     */
    public void delete() throws IOException {
        List<User> userList = new ArrayList<>(Arrays.asList(this.users));
        Iterator<User> iterator = userList.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (user.isSelected()) {
                DBUser dbUser = this.dbUserService.findUserByName(user.getName());
                DBUtil.deleteUser(dbUser);
                this.passwordStrategyHelper.removeUser(user.getName());
                iterator.remove();
            }
        }
        this.users = userList.toArray(new User[0]);
        this.passwordStrategyHelper.persist();
    }

    public User[] getUsers() {
        return this.users;
    }

    /**
     * Names that GuiUtil.isEmpty rejects are ignored; otherwise the helper records a
     * CHANGE_PASSWORD event for the user.
     */
    public void updateUserPasswordTime(String userName) {
        if (GuiUtil.isEmpty(userName)) {
            return;
        }
        this.passwordStrategyHelper.updateUser(userName, EventType.CHANGE_PASSWORD);
    }

    /**
     * Reads the helper's records directly rather than the users array built at construction.
     */
    public User findUserByUserName(String userName) {
        return this.passwordStrategyHelper.getUser(userName);
    }
}
