/*
 * Exercises the security database end to end: DBUtil for login, authorization and changes to
 * users, roles and resources, and the DB*ServiceImpl services to read back what was stored. All
 * tests share one static temporary instance root, one key file and so one database. Tests that add
 * users, roles or resources delete them again, and seeded facts such as sysadmin's twelve
 * resources are checked again after changes. Where a test needs the next call to open the database
 * afresh, it clears JDBCUtil's private static instance field by reflection.
 */
package com.fensalor.aas.security.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalor.aas.security.Enum.ResourceEnum;
import com.fensalor.aas.security.entity.DBResource;
import com.fensalor.aas.security.entity.DBRole;
import com.fensalor.aas.security.entity.DBRoleResource;
import com.fensalor.aas.security.entity.DBUser;
import com.fensalor.aas.security.service.impl.DBResourceServiceImpl;
import com.fensalor.aas.security.service.impl.DBRoleResourceServiceImpl;
import com.fensalor.aas.security.service.impl.DBRoleServiceImpl;
import com.fensalor.aas.security.service.impl.DBUserRoleServiceImpl;
import com.fensalor.aas.security.service.impl.DBUserServiceImpl;

/** The security database on embedded Derby in a temporary instance root, seeded from a key file. */
class SecurityDatabaseTest {

    @TempDir
    static Path root;

    /**
     * These services are created once and shared by every test; reads through them show what a
     * DBUtil call actually stored.
     */
    static final DBUserServiceImpl users = new DBUserServiceImpl();
    static final DBRoleServiceImpl roles = new DBRoleServiceImpl();
    static final DBResourceServiceImpl resources = new DBResourceServiceImpl();
    static final DBUserRoleServiceImpl userRoles = new DBUserRoleServiceImpl();
    static final DBRoleResourceServiceImpl roleResources = new DBRoleResourceServiceImpl();

    /** Writes config/admin-keyfile with admin, secure and audit, each with password "&lt;name&gt;Pass1". */
    @BeforeAll
    static void instanceRoot() throws Exception {
        Files.createDirectories(root.resolve("config"));
        // The key file holds one user a line, name;hash;privilege;mail, after a header comment,
        // and every seeded user here is written as privileged.
        StringBuilder keyFile = new StringBuilder("# name;hash;privilege;mail\n");
        for (String name : new String[] { "admin", "secure", "audit" }) {
            // A fixed salt per name, for example "adminsalt" for admin, gives the same file
            // contents on every run.
            byte[] salt = (name + "salt").getBytes(StandardCharsets.UTF_8);
            byte[] hash = SSHA.compute(salt, (name + "Pass1").getBytes(StandardCharsets.UTF_8), "SHA-256");
            keyFile.append(name).append(';').append(SSHA.encode(salt, hash, "SHA-256"))
                    .append(";true;").append(name).append("@example.com\n");
        }
        Files.writeString(root.resolve("config/admin-keyfile"), keyFile);
        // The property is set last, so the first database open in any test finds the key file
        // already written.
        System.setProperty("com.fensalor.aas.instanceRoot", root.toString());
    }

    /**
     * Returns the resource names linked to a role, in the order the service gives them. A role
     * with no links gives an empty list, which the roles test relies on after a delete.
     */
    private static List<String> resourcesOf(String role) {
        List<String> names = new ArrayList<>();
        for (DBRoleResource rr : roleResources.findRoleResourceByRoleName(role)) names.add(rr.getResourceName());
        return names;
    }

    @Test
    void firstOpenCreatesAndSeedsAndASecondOpenSeedsNothing() throws Exception {
        // Runs the same checks twice and clears JDBCUtil.instance before each pass, so the service
        // calls must open the database again. Equal results on the second pass show that reopening
        // an existing database adds no duplicate resources, roles or links.
        for (int open = 0; open < 2; open++) {
            Field instance = JDBCUtil.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // There is one resource row for each ResourceEnum constant.
            assertEquals(ResourceEnum.values().length, resources.findAllResource().size());
            // Only the first three roles are fixed, in this order; any roles after them are not
            // checked.
            assertEquals(List.of("sysadmin", "security", "auditor"),
                    roles.findAllRole().stream().map(DBRole::getRoleName).toList().subList(0, 3));
            DBUser admin = users.findUserByName("admin");
            assertEquals("true", admin.getPrivilege());
            assertEquals("admin@example.com", admin.getMail());
            assertEquals("security", userRoles.findUserRoleByUserName("secure").getRoleName());
            assertEquals("auditor", userRoles.findUserRoleByUserName("audit").getRoleName());
            assertEquals(List.of("common_index", "security_all"), resourcesOf("security"));
            assertEquals(List.of("common_index", "auditor_logs"), resourcesOf("auditor"));
            assertEquals(12, resourcesOf("sysadmin").size());
        }
    }

    @Test
    void aMissingKeyFileIsRefusedAndNothingIsKept(@TempDir Path empty) throws Exception {
        // The current instance is saved so the finally block can put the shared database back for
        // later tests.
        Field instance = JDBCUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object kept = instance.get(null);
        System.setProperty("com.fensalor.aas.instanceRoot", empty.toString());
        try {
            instance.set(null, null);
            // Both calls fail and name the missing key file path, so the first failure is not
            // remembered in a way that changes the second call.
            for (int call = 0; call < 2; call++) {
                IllegalStateException e = assertThrows(IllegalStateException.class,
                        () -> DBUtil.authenticateViaUserDB("admin", "adminPass1"));
                assertTrue(e.getMessage().contains(empty.resolve("config/admin-keyfile").toString()));
            }
            // nothing was half made: with the key file in place the next call seeds it all
            Files.createDirectories(empty.resolve("config"));
            // Copying the key file in is enough for the next login to open and seed the database
            // under the new root, with admin as sysadmin.
            Files.copy(root.resolve("config/admin-keyfile"), empty.resolve("config/admin-keyfile"));
            assertEquals("sysadmin", DBUtil.authenticateViaUserDB("admin", "adminPass1").getRoleName());
        } finally {
            // This runs even when an assertion fails, because the property and the static field
            // are shared by every later test.
            System.setProperty("com.fensalor.aas.instanceRoot", root.toString());
            instance.set(null, kept);
        }
    }

    @Test
    void loginChecksThePassword() throws Exception {
        assertEquals("sysadmin", DBUtil.authenticateViaUserDB("admin", "adminPass1").getRoleName());
        assertEquals("auditor", DBUtil.authenticateViaUserDB("audit", "auditPass1").getRoleName());
        // A wrong password and an unknown user both give null rather than an exception, and
        // authenticate with a null user gives false.
        assertNull(DBUtil.authenticateViaUserDB("admin", "auditPass1"));
        assertNull(DBUtil.authenticateViaUserDB("ghost", "adminPass1"));
        assertTrue(DBUtil.authenticate(users.findUserByName("secure"), "securePass1".toCharArray()));
        assertFalse(DBUtil.authenticate(users.findUserByName("secure"), "wrong".toCharArray()));
        assertFalse(DBUtil.authenticate(null, "x".toCharArray()));
    }

    @Test
    void authorizationFollowsTheRolesResources() {
        assertTrue(DBUtil.isAuthorized("auditor", "/common/index.jsf", "GET"));
        assertFalse(DBUtil.isAuthorized("auditor", "/common/security/management/", "GET"));
        assertTrue(DBUtil.isAuthorized("security", "/common/security/management/", "GET"));
        // An empty role name is refused, even for a page the auditor role can reach.
        assertFalse(DBUtil.isAuthorized("", "/common/index.jsf", "GET"));
        // "/*" is any path below; an exact entry matches only itself
        assertTrue(DBUtil.isAuthorized("sysadmin", "/common/domain/domainGeneral.jsf", "GET"));
        assertTrue(DBUtil.isAuthorized("sysadmin", "/cluster/node/nodes.jsf", "GET"));
        assertTrue(DBUtil.isAuthorized("security", "/common/security/management/users.jsf", "GET"));
        assertTrue(DBUtil.isAuthorized("auditor", "/common/logs/auditLog.jsf", "GET"));
        // Adding a segment after the exact entry /common/index.jsf stops it matching, and sysadmin
        // has no resource that covers /common/managementAppServer/.
        assertFalse(DBUtil.isAuthorized("auditor", "/common/index.jsf/x", "GET"));
        assertFalse(DBUtil.isAuthorized("sysadmin", "/common/managementAppServer/x.jsf", "GET"));

        List<DBResource> auditor = new ArrayList<>();
        // The auditor's resources are fetched by name and passed in as the list the path is
        // checked against.
        for (String name : resourcesOf("auditor")) auditor.add(resources.findResourceByName(name));
        assertTrue(DBUtil.hasResourcePermission("auditor", "/common/logs/auditLog.jsf", auditor));
        assertFalse(DBUtil.hasResourcePermission("auditor", "/common/domain/domainGeneral.jsf", auditor));
        // only .jsf pages are checked
        assertTrue(DBUtil.hasResourcePermission("auditor", "/resource/css/main.css", auditor));
    }

    @Test
    void usersAreAddedUpdatedAndDeleted() throws Exception {
        // A new user has the given role at once, as the next login shows; a second add under the
        // same name throws IllegalArgumentException.
        assertTrue(DBUtil.addUser("alice", "first1".toCharArray(), "auditor", false, "a@example.com"));
        assertEquals("auditor", DBUtil.authenticateViaUserDB("alice", "first1").getRoleName());
        assertThrows(IllegalArgumentException.class,
                () -> DBUtil.addUser("alice", "other1".toCharArray(), "auditor", false, null));

        // Six password changes, pass2 to pass7, each also set the role to security and a new mail.
        // Afterwards the history file holds five entries for the user.
        for (int i = 2; i <= 7; i++) {
            DBUtil.updateUser("alice", "alice", ("pass" + i).toCharArray(), "security", "b@example.com");
        }
        assertNull(DBUtil.authenticateViaUserDB("alice", "first1"));
        assertEquals("security", DBUtil.authenticateViaUserDB("alice", "pass7").getRoleName());
        assertEquals("b@example.com", users.findUserByName("alice").getMail());
        // The history is a JSON object in the config directory, keyed by user name, with a list as
        // each value.
        File history = root.resolve("config/history-password.json").toFile();
        Map<?, ?> saved = new com.fasterxml.jackson.databind.ObjectMapper().readValue(history, Map.class);
        assertEquals(5, ((List<?>) saved.get("alice")).size());
        // saving the history leaves no file open
        try (java.util.stream.Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(history.toPath());
                } catch (Exception e) {
                    return false;
                }
            }));
        }
        // a password reset marker or an older algorithm gives way to SHA-256 with the new password
        DBUser reset = users.findUserByName("alice");
        // RESET is written straight through the service rather than DBUtil. The shorter updateUser
        // form then sets the same password again, and the login with pass7 still gives the
        // security role.
        reset.setAlgorithm("RESET");
        users.updateUser(reset);
        DBUtil.updateUser("alice", "alice", "pass7".toCharArray(), null);
        assertEquals("security", DBUtil.authenticateViaUserDB("alice", "pass7").getRoleName());

        // a rename keeps the password, the role and the history; a taken name is refused
        assertTrue(DBUtil.updateUser("alice", "alicia", null, null));
        assertEquals("security", DBUtil.authenticateViaUserDB("alicia", "pass7").getRoleName());
        // Looking up a name that no longer exists returns a user whose id is null, not null
        // itself.
        assertNull(users.findUserByName("alice").getUserId());
        saved = new com.fasterxml.jackson.databind.ObjectMapper().readValue(history, Map.class);
        assertEquals(5, ((List<?>) saved.get("alicia")).size());
        assertFalse(saved.containsKey("alice"));
        // Renaming onto admin, a name already taken, is refused, and alicia keeps her row.
        assertThrows(IllegalArgumentException.class, () -> DBUtil.updateUser("alicia", "admin", null, null));
        assertNotNull(users.findUserByName("alicia").getUserId());

        // Deleting a user also removes the user's role link, which the user-role lookup shows by a
        // null id.
        assertTrue(DBUtil.deleteUser(users.findUserByName("alicia")));
        assertNull(users.findUserByName("alicia").getUserId());
        assertNull(userRoles.findUserRoleByUserName("alicia").getUserRoleId());
    }

    @Test
    void userRulesRefuseBadInput() {
        // Each of these inputs is refused: an empty name, a $ in the name, a leading space, a
        // space in the password, a null password, and an update for a user that does not exist.
        assertThrows(IllegalArgumentException.class, () -> DBUtil.addUser("", "p1".toCharArray(), "auditor", false, null));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.addUser("bad$name", "p1".toCharArray(), "auditor", false, null));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.addUser(" bob", "p1".toCharArray(), "auditor", false, null));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.addUser("bob", "p 1".toCharArray(), "auditor", false, null));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.addUser("bob", null, "auditor", false, null));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.updateUser("nobody", "nobody", "p1".toCharArray(), null));
        // Every key file user is privileged, and a privileged user cannot be deleted; the admin
        // row is still there afterwards.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> DBUtil.deleteUser(users.findUserByName("admin")));
        assertEquals("A privileged user cannot be deleted.", e.getMessage());
        assertNotNull(users.findUserByName("admin").getUserId());
    }

    @Test
    void rolesAreAddedUpdatedAndDeleted() {
        // A role is created with its resource links, and adding the same role name again is
        // refused, even with no resources.
        assertTrue(DBUtil.addRole("operator", new String[] { "common_index", "sysadmin_node" }));
        assertEquals(List.of("common_index", "sysadmin_node"), resourcesOf("operator"));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.addRole("operator", new String[0]));

        // updateRole replaces the whole set of links, so only auditor_logs is left.
        assertTrue(DBUtil.updateRole("operator", new String[] { "auditor_logs" }));
        assertEquals(List.of("auditor_logs"), resourcesOf("operator"));

        // Deleting a role removes its links too, so resourcesOf gives an empty list for it.
        assertTrue(DBUtil.deleteRole(roles.findRoleByName("operator")));
        assertNull(roles.findRoleByName("operator").getRoleId());
        assertTrue(resourcesOf("operator").isEmpty());

        // a refused change writes nothing, so the corrected retry goes through
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> DBUtil.addRole("viewer", new String[] { "common_index", "no_such_resource" }));
        assertEquals("There is no resource no_such_resource.", e.getMessage());
        assertNull(roles.findRoleByName("viewer").getRoleId());
        assertTrue(DBUtil.addRole("viewer", new String[] { "common_index" }));
        // A refused update keeps the earlier links, so viewer still has only common_index.
        assertThrows(IllegalArgumentException.class,
                () -> DBUtil.updateRole("viewer", new String[] { "auditor_logs", "no_such_resource" }));
        assertEquals(List.of("common_index"), resourcesOf("viewer"));
        assertTrue(DBUtil.deleteRole(roles.findRoleByName("viewer")));
        // These calls are refused: an update of an unknown role, an update of sysadmin and a
        // delete of auditor. Afterwards sysadmin still has its twelve resources.
        assertThrows(IllegalArgumentException.class, () -> DBUtil.updateRole("ghost", new String[0]));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.updateRole("sysadmin", new String[0]));
        assertThrows(IllegalArgumentException.class, () -> DBUtil.deleteRole(roles.findRoleByName("auditor")));
        assertEquals(12, resourcesOf("sysadmin").size());
    }

    @Test
    void resourcesAreAddedUpdatedAndDeleted() {
        // The second argument is the name resources are looked up by, and a second resource with
        // the same name is refused. The third argument holds the path patterns, which
        // getResourceMapPath reads back as a comma-separated list.
        assertTrue(DBUtil.addResource(new DBResource("报表", "sysadmin_reports", "/reports/*", "false")));
        assertThrows(IllegalArgumentException.class,
                () -> DBUtil.addResource(new DBResource("报表2", "sysadmin_reports", "/r/*", "false")));
        assertTrue(DBUtil.updateResource(new DBResource("报表", "sysadmin_reports", "/reports/*,/charts/*", null)));
        assertEquals("/reports/*,/charts/*", resources.findResourceByName("sysadmin_reports").getResourceMapPath());
        assertTrue(DBUtil.deleteResource(resources.findResourceByName("sysadmin_reports")));
        assertNull(resources.findResourceByName("sysadmin_reports").getResourceId());

        // An unknown resource cannot be updated. The seeded security_all cannot be updated, and
        // auditor_logs cannot be deleted.
        assertThrows(IllegalArgumentException.class,
                () -> DBUtil.updateResource(new DBResource("x", "no_such_resource", "/x/*", null)));
        assertThrows(IllegalArgumentException.class,
                () -> DBUtil.updateResource(new DBResource("安全性", "security_all", "/x/*", null)));
        assertThrows(IllegalArgumentException.class,
                () -> DBUtil.deleteResource(resources.findResourceByName("auditor_logs")));
    }
}
