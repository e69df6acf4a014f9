/*
 * Tests the admin console's security services against one temporary instance root. A static setup
 * writes config/domain.xml and a keyfile with three users, points the instance-root system
 * property at the directory, then fetches the service locator that the audit and operation tests
 * take their services from. All tests share that directory and the one locator, so logs, backups
 * and users written by one test are visible to the others. Tests that rewrite domain.xml restore
 * the enabled form in finally blocks so that the next test reads the same settings.
 */
package com.fensalor.aas.admingui.common.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.faces.model.SelectItem;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.glassfish.hk2.api.ServiceLocator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;

import com.fensalor.aas.admingui.common.security.audit.AuditBean;
import com.fensalor.aas.admingui.common.security.audit.Auditor;
import com.fensalor.aas.admingui.common.security.audit.Event;
import com.fensalor.aas.admingui.common.security.audit.EventType;
import com.fensalor.aas.admingui.common.security.audit.TimingAudit;
import com.fensalor.aas.admingui.common.security.backup.TimingBackupConfigImpl;
import com.fensalor.aas.admingui.common.security.operate.OperateBean;
import com.fensalor.aas.admingui.common.security.operate.Operator;
import com.fensalor.aas.security.common.DBUtil;
import com.fensalor.aas.security.common.SSHA;
import com.fensalor.aas.security.service.impl.DBUserServiceImpl;
import com.sun.enterprise.security.SecurityServicesUtil;
import com.sun.enterprise.universal.xml.MiniXmlParser;
import com.sun.enterprise.universal.xml.MiniXmlParserException;

/** The console's security services through the habitat, on a temporary instance root. */
class ConsoleSecurityTest {

    @TempDir
    static Path root;
    /**
     * Fetched once, after the instance-root property is set, and shared by every test that asks it
     * for a service.
     */
    static ServiceLocator habitat;

    /**
     * Only timingBackupEnabled varies between calls. maxAuditLogNum 3 is why the audit test
     * expects only the three newest of five events, and pwdValidateDay 10 is the ten days the
     * password-time check adds. backupDic uses the instance-root placeholder, and the timed-backup
     * test expects its copies under root/backups.
     */
    static void domainXml(String backupEnabled) throws Exception {
        Files.writeString(root.resolve("config/domain.xml"), "<domain><configs><config name=\"server-config\">"
                + "<security-service>"
                + "<property name=\"maxAuditLogNum\" value=\"3\"/>"
                + "<property name=\"pwdValidateDay\" value=\"10\"/>"
                + "<property name=\"timingBackupCycle\" value=\"7\"/>"
                + "<property name=\"timingBackupSaveDay\" value=\"1\"/>"
                + "<property name=\"timingBackupEnabled\" value=\"" + backupEnabled + "\"/>"
                + "<property name=\"timingBackupBusinessCycle\" value=\"1\"/>"
                + "<property name=\"backupDic\" value=\"${com.fensalor.aas.instanceRoot}/backups\"/>"
                + "</security-service></config></configs></domain>");
    }

    @BeforeAll
    static void instanceRoot() throws Exception {
        // The config directory has to exist before domainXml and the keyfile write into it.
        Files.createDirectories(root.resolve("config"));
        domainXml("true");
        // Each keyfile line is name;encoded hash;true; with the name's bytes as salt and
        // name+"Pass1" as password under SHA-256, so "admin" logs in with "adminPass1".
        StringBuilder keys = new StringBuilder();
        for (String name : new String[] { "admin", "secure", "audit" }) {
            byte[] salt = name.getBytes(StandardCharsets.UTF_8);
            keys.append(name).append(';').append(SSHA.encode(salt,
                    SSHA.compute(salt, (name + "Pass1").getBytes(StandardCharsets.UTF_8), "SHA-256"), "SHA-256"))
                    .append(";true;\n");
        }
        Files.writeString(root.resolve("config/admin-keyfile"), keys);
        // Set before the locator is fetched, so services built from it find the files just
        // written.
        System.setProperty("com.fensalor.aas.instanceRoot", root.toString());
        habitat = SecurityServicesUtil.getInstance().getHabitat();
    }

    /** How many of this process's open file descriptors are on the file. */
    static long openDescriptors(Path file) throws Exception {
        // Linux only: each entry in /proc/self/fd is a symbolic link to what the descriptor has
        // open, so a match counts one open handle on the file. Links that cannot be read, for
        // example a descriptor closed during the listing, count as no match.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void auditLogKeepsTheNewestEventsAndBacksUp() throws Exception {
        // With maxAuditLogNum 3, five events leave only the last three in the log.
        Auditor auditor = habitat.getService(Auditor.class);
        for (int i = 1; i <= 5; i++) {
            auditor.audit(new Event("user" + i, "auditor", "10.0.0." + i, EventType.LOGIN_SUCCESS, "login; no " + i));
        }
        List<Event> events;
        try (Stream<Event> s = auditor.getStream()) {
            events = s.collect(Collectors.toList());
        }
        assertEquals(List.of("user3", "user4", "user5"), events.stream().map(Event::getName).collect(Collectors.toList()));
        assertEquals("10.0.0.5", events.get(2).getIp());
        // The ';' written in the description reads back as '_'.
        assertEquals("login_ no 5", events.get(2).getDesc());
        // getEventType returns the localized label of the type, not its constant name.
        assertEquals("登录成功", events.get(2).getEventType());
        // trimming the log leaves no file open
        assertEquals(0, openDescriptors(root.resolve("audit/event.audit")));
        // an event without a name or a role is kept too
        auditor.audit(new Event(null, null, "10.0.0.6", EventType.LOGOUT, "logout"));
        try (Stream<Event> s = auditor.getStream()) {
            assertEquals("", s.reduce((a, b) -> b).orElseThrow().getName());
        }

        // backup adds one event.audit.* copy next to the live log, and timingBackup adds one copy
        // under audit/timing.
        auditor.backup();
        auditor.timingBackup();
        File[] timing = root.resolve("audit/timing").toFile().listFiles();
        assertEquals(1, timing.length);
        assertTrue(timing[0].getName().startsWith("event.audit."));
        // The prefix matches the live event.audit and the single backup copy, so the count is 2.
        assertEquals(2, root.resolve("audit").toFile().list((d, n) -> n.startsWith("event.audit")).length);
        auditor.deleteBackup();
        assertEquals(0, root.resolve("audit/timing").toFile().list().length);

        AuditBean bean = new AuditBean();
        // Entry 0 of the roles and of the labels is the empty string; the roles and the type
        // labels follow it.
        assertArrayEquals(new String[] { "", "sysadmin", "security", "auditor" }, bean.getSystemRoles());
        assertEquals(List.of("", "登录成功", "登录失败", "登出", "添加用户成功", "添加用户失败", "删除用户成功", "删除用户失败"),
                bean.getEventTypeLabels());
    }

    @Test
    void operationLogKeepsEventsInOrder() throws Exception {
        Operator operator = habitat.getService(Operator.class);
        operator.operate(new com.fensalor.aas.admingui.common.security.operate.Event("admin", "sysadmin", "10.0.0.1",
                com.fensalor.aas.admingui.common.security.operate.EventType.DEPLOY_SUCCESS, "app1"));
        // A null role is accepted here, just as in the audit log.
        operator.operate(new com.fensalor.aas.admingui.common.security.operate.Event("admin", null, "10.0.0.1",
                com.fensalor.aas.admingui.common.security.operate.EventType.UNDEPLOY_FAIL, "app2"));
        try (Stream<com.fensalor.aas.admingui.common.security.operate.Event> s = operator.getStream()) {
            List<com.fensalor.aas.admingui.common.security.operate.Event> events = s.collect(Collectors.toList());
            assertEquals(2, events.size());
            assertEquals("app1", events.get(0).getDesc());
            assertEquals("部署成功", events.get(0).getEventType());
            assertEquals("取消部署失败", events.get(1).getEventType());
        }
        operator.backup();
        // The dot in the prefix excludes the live event.operate, so only the backup copy is
        // counted.
        assertEquals(1, root.resolve("audit").toFile().list((d, n) -> n.startsWith("event.operate.")).length);

        OperateBean bean = new OperateBean();
        assertEquals("sysadmin", bean.getSystemRoles()[1]);
        assertEquals(com.fensalor.aas.admingui.common.security.operate.EventType.values().length, bean.getEventTypeLabels().size());
        // Every label after the first must be resolved text, neither empty nor a raw "operate."
        // key.
        for (String label : bean.getEventTypeLabels().subList(1, bean.getEventTypeLabels().size())) {
            assertFalse(label.isEmpty() || label.startsWith("operate."), label);
        }
        assertEquals("删除JMS连接工厂成功", new com.fensalor.aas.admingui.common.security.operate.Event("admin", "sysadmin",
                "10.0.0.1", com.fensalor.aas.admingui.common.security.operate.EventType.DELETE_JMS_CON_FACTORY_SUCCESS, "jms/cf").getEventType());

        Path log = root.resolve("audit/event.operate");
        byte[] good = Files.readAllBytes(log);
        // A line that is not an event makes the stream's terminal operation throw
        // IllegalStateException.
        Files.writeString(log, "not an event\n", StandardOpenOption.APPEND);
        try (Stream<?> s = operator.getStream()) {
            assertThrows(IllegalStateException.class, s::count);
        } finally {
            // Restores the good bytes so that later reads of the operation log succeed.
            Files.write(log, good);
        }
    }

    @Test
    void usersJoinTheDatabaseAndTheStrategyFile() throws Exception {
        // bob joins the three keyfile users, giving the four users the bean lists and the four
        // lines of admin-userConfig.
        DBUtil.addUser("bob", "bobPass1".toCharArray(), "auditor", false, null);
        UsersBean bean = new UsersBean();
        assertEquals(4, bean.getUsers().length);
        User admin = bean.findUserByUserName("admin");
        assertEquals("sysadmin", admin.getRole());
        assertEquals("TRUE", admin.getPrivilege());
        assertEquals(UserStatus.NORMAL, admin.getUserStatus());
        // the pages' Option, one a status or level, with its label
        List<?> statuses = admin.getAllUserStatus(), levels = admin.getAllUserSecretLevel();
        assertEquals(UserStatus.values().length, statuses.size());
        assertEquals(UserStatus.values()[0].toString(), ((SelectItem) statuses.get(0)).getLabel());
        assertEquals(UserSecretLevel.values().length, levels.size());
        assertEquals(UserSecretLevel.values()[0].getName(), ((SelectItem) levels.get(0)).getLabel());
        assertNull(bean.findUserByUserName("nobody"));
        assertEquals(4, Files.readAllLines(root.resolve("config/admin-userConfig")).size());

        // The new time is now plus pwdValidateDay, 10 × 24 × 3600 × 1000 = 864,000,000 ms,
        // compared here within one minute.
        bean.updateUserPasswordTime("admin");
        long expiry = new UsersBean().findUserByUserName("admin").getChangePasswordTime();
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - 10L * 24 * 3600 * 1000) < 60000, String.valueOf(expiry));
        // An unknown name is passed too, and the call is expected to return without throwing.
        bean.updateUserPasswordTime("nobody");

        // Only bob is selected, so delete removes just him: from the bean's array, from the
        // database (the lookup then returns a user whose id is null) and from what a fresh
        // UsersBean reads.
        for (User u : bean.getUsers()) u.setSelected(u.getName().equals("bob"));
        bean.delete();
        assertEquals(3, bean.getUsers().length);
        assertNull(new DBUserServiceImpl().findUserByName("bob").getUserId());
        assertNull(new UsersBean().findUserByUserName("bob"));
    }

    @Test
    void userRulesForAddressesTimesAndLocks() throws Exception {
        User u = new User("carol");
        // With no ips set, any address passes.
        assertTrue(u.isRightIPS("192.0.2.7"));
        // Comma-separated entries: an exact address, a last-octet range 1-9 that admits .9 but not
        // .10, and '*' octets that match any value.
        u.setIps("192.0.2.7,10.0.0.1-9,172.16.*.*");
        assertTrue(u.isRightIPS("192.0.2.7"));
        assertTrue(u.isRightIPS("10.0.0.9"));
        assertFalse(u.isRightIPS("10.0.0.10"));
        assertTrue(u.isRightIPS("172.16.200.3"));
        assertFalse(u.isRightIPS("172.17.0.1"));

        assertTrue(u.isRightTime());
        // requests on several threads check their windows at once
        ExecutorService requests = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> checks = new ArrayList<>();
        for (int i = 0; i < 4000; i++) checks.add(requests.submit(u::isRightTime));
        requests.shutdown();
        for (Future<Boolean> check : checks) assertTrue(check.get());
        // A start time in the future puts now outside the window.
        u.setStartTime("2090-01-01 00:00:00");
        assertFalse(u.isRightTime());

        u.setLoginAttempted(3);
        u.setUserStatus(UserStatus.LOCKED);
        assertTrue(u.getLockTime() > 0);
        // Just after locking, a 30 span has not passed yet, but -1 already has.
        assertFalse(u.isLockTimeUp(30));
        assertTrue(u.isLockTimeUp(-1));
        // Returning to NORMAL clears both the attempt count and the lock time.
        u.setUserStatus(UserStatus.NORMAL);
        assertEquals(0, u.getLoginAttempted());
        assertEquals(0, u.getLockTime());
    }

    @Test
    void timedBackupsFollowDomainXml() throws Exception {
        // started as a servlet container starts the listeners of the jar's web fragment
        NodeList listeners = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("target/classes/META-INF/web-fragment.xml")).getElementsByTagName("listener-class");
        assertEquals(2, listeners.getLength());
        // Threads running before the listeners start, so the ones they create can be told apart at
        // the end.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServletContextListener[] started = new ServletContextListener[listeners.getLength()];
        for (int i = 0; i < listeners.getLength(); i++) {
            // Each listener is built by reflection and started with a null context, as a container
            // would start it.
            started[i] = (ServletContextListener) Class.forName(listeners.item(i).getTextContent().trim()).getConstructor().newInstance();
            started[i].contextInitialized(null);
        }
        File backups = root.resolve("backups").toFile();
        // Waits up to 100 × 50 ms = 5 s for the first timed backup to appear.
        for (int i = 0; i < 100 && !backups.exists(); i++) Thread.sleep(50);
        File[] copies = backups.listFiles();
        assertEquals(1, copies.length);
        assertTrue(new File(copies[0], "domain.xml").exists());

        domainXml("false");
        try {
            // With backups disabled, a newly started listener adds no copy, checked after 500 ms.
            new TimingBackupConfigImpl().contextInitialized(null);
            Thread.sleep(500);
            assertEquals(1, backups.listFiles().length);
        } finally {
            domainXml("true");
        }

        File timing = root.resolve("audit/timing").toFile();
        // Waits up to 5 s, treating a missing directory as empty, until audit/timing holds two
        // entries.
        for (int i = 0; i < 100 && (timing.list() == null || timing.list().length < 2); i++) Thread.sleep(50);
        assertEquals(2, timing.list().length);

        // the container stops the web application: the listeners' threads end
        for (ServletContextListener listener : started) listener.contextDestroyed(null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads named "pool-" come from the default executor thread factory; each one
            // started since the snapshot must end within 5 s once the listeners are destroyed.
            if (!before.contains(t) && t.getName().startsWith("pool-")) {
                t.join(5000);
                assertFalse(t.isAlive(), t.getName());
            }
        }
        // a domain.xml without a backup cycle keeps the default one
        Files.writeString(root.resolve("config/domain.xml"), "<domain><configs><config name=\"server-config\">"
                + "<security-service></security-service></config></configs></domain>");
        try {
            // Passes if building TimingAudit does not throw when domain.xml has no properties.
            new TimingAudit();
        } finally {
            domainXml("true");
        }

        // A file that does not exist makes the parser constructor throw rather than return.
        assertThrows(MiniXmlParserException.class, () -> new MiniXmlParser(root.resolve("config/missing.xml").toFile()));
    }
}
