/*
 * Runs the general REST handlers by id through a console and a REST server stub, checking handler
 * outputs, server entities, recorded commands, console alerts and the operator event log.
 * @BeforeAll seeds the resource jdbc/app, its pool DerbyPool and cluster c1; the tests read,
 * change and delete these seeds. For example, the read test expects c1 to exist, and the change
 * test deletes it. The Operator behind lastEvent comes from the single locator in
 * SecurityServicesUtil, so events pile up across every test in the JVM. ClusterHandlersTest uses
 * the same static console and run.
 */
package com.fensalor.aas.admingui.common.handlers;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalor.aas.admingui.common.security.operate.Event;
import com.fensalor.aas.admingui.common.security.operate.EventType;
import com.fensalor.aas.admingui.common.security.operate.Operator;
import com.fensalor.stubs.ConsoleStub;
import com.fensalor.stubs.RestServerStub;
import com.sun.enterprise.security.SecurityServicesUtil;

/** The REST handlers, looked up by id and run through the console and admin REST stand-ins. */
class RestHandlersTest {

    /**
     * A static temporary directory is shared by all tests in this class.
     */
    @TempDir
    static Path root;
    static RestServerStub rest;
    static ConsoleStub console;
    static String r;

    @BeforeAll
    static void start() throws Exception {
        // The config directory must exist before the instance-root property points at its parent.
        Files.createDirectories(root.resolve("config"));
        System.setProperty("com.fensalor.aas.instanceRoot", root.toString());
        rest = new RestServerStub(0);
        rest.start();
        // r holds the base URL, and every endpoint below is built from it.
        r = rest.getUrl();
        console = new ConsoleStub(r, "admin", "sysadmin");
        // The resource names DerbyPool before the pool itself is created. Attrs are HashMaps
        // because run copies only the outer map.
        run("createEntity", Map.of("endpoint", r + "/resources/jdbc-resource", "attrs",
                new HashMap<>(Map.of("name", "jdbc/app", "poolName", "DerbyPool", "enabled", "true"))));
        run("createEntity", Map.of("endpoint", r + "/resources/jdbc-connection-pool", "attrs",
                new HashMap<>(Map.of("name", "DerbyPool", "datasourceClassname", "org.apache.derby.jdbc.ClientDataSource"))));
        run("createEntity", Map.of("endpoint", r + "/clusters/cluster", "attrs", new HashMap<>(Map.of("name", "c1", "configRef", "default-config"))));
    }

    @AfterAll
    static void stop() {
        rest.stop();
    }

    /**
     * A shallow HashMap copy lets tests pass Map.of. Nested maps are not copied, so changes a
     * handler makes to valueMap or attrs show up in the test's own objects.
     */
    static Map<String, Object> run(String id, Map<String, Object> inputs) throws Exception {
        return console.invoke(id, new HashMap<>(inputs));
    }

    /**
     * reduce((a, b) -> b) keeps the last event. An empty log makes orElseThrow throw
     * NoSuchElementException. The stream is closed by try-with-resources.
     */
    static String lastEvent() throws Exception {
        Operator operator = SecurityServicesUtil.getInstance().getHabitat().getService(Operator.class);
        try (Stream<Event> s = operator.getStream()) {
            Event last = s.reduce((a, b) -> b).orElseThrow();
            return last.getType() + " " + last.getDesc();
        }
    }

    @Test
    void readHandlersReturnWhatTheServerHolds() throws Exception {
        // The slash in jdbc/app is encoded as %2F so that the name stays a single path segment.
        String app = r + "/resources/jdbc-resource/jdbc%2Fapp";
        // The result merges the server's attributes with currentMap, so the local description
        // "mine" appears next to poolName.
        Map<?, ?> attrs = (Map<?, ?>) run("getEntityAttrs", Map.of("endpoint", app, "key", "entity",
                "currentMap", Map.of("description", "mine"))).get("valueMap");
        assertEquals("DerbyPool", attrs.get("poolName"));
        assertEquals("mine", attrs.get("description"));

        assertEquals("jdbc/app", ((Map<?, ?>) run("getDefaultValues", Map.of("endpoint", app)).get("valueMap")).get("name"));
        // Empty values in orig are filled from the server. deploymentOrder comes back as 100
        // although the seed never set it, and the key "other", which the server lacks, is kept as
        // given.
        Map<String, String> orig = new HashMap<>(Map.of("poolName", "", "deploymentOrder", "", "other", "keep"));
        assertEquals(Map.of("poolName", "DerbyPool", "deploymentOrder", "100", "other", "keep"),
                run("getDefaultValues", Map.of("endpoint", app, "orig", orig)).get("valueMap"));

        assertEquals(true, run("checkIfEndPointExist", Map.of("endpoint", app)).get("exists"));
        // Adding "2" gives jdbc%2Fapp2, which does not exist, so the check is false.
        assertEquals(false, run("checkIfEndPointExist", Map.of("endpoint", app + "2")).get("exists"));

        // parentEndpoint is relative here, not a full URL. Each child row carries an encodedName
        // with the slash encoded.
        List<?> children = (List<?>) run("getChildList", Map.of("parentEndpoint", "resources", "childType", "jdbc-resource", "id", "name")).get("result");
        assertEquals(1, children.size());
        assertEquals("jdbc%2Fapp", ((Map<?, ?>) children.get(0)).get("encodedName"));
        assertEquals(List.of("jdbc/app"), run("getChildrenNamesList", Map.of("endpoint", r + "/resources/jdbc-resource")).get("result"));
        assertEquals(List.of("c1"), run("getChildrenNameFromListCmd", Map.of("endpoint", r + "/clusters/cluster", "id", "name")).get("result"));
        // With no nodes, the result is an empty list, not null.
        assertEquals(List.of(), run("getChildrenNameFromListCmd", Map.of("endpoint", r + "/nodes/node", "id", "name")).get("result"));
        // commands work on what the server holds
        assertEquals(List.of("jdbc/app"), run("getChildrenNameFromListCmd", Map.of("endpoint", r + "/resources/list-jdbc-resources", "id", "name")).get("result"));
        // A command endpoint counts as existing only under a cluster the server holds.
        assertEquals(true, run("checkIfEndPointExist", Map.of("endpoint", r + "/clusters/cluster/c1/get-health")).get("exists"));
        assertEquals(false, run("checkIfEndPointExist", Map.of("endpoint", r + "/clusters/cluster/nope/get-health")).get("exists"));
        assertEquals(List.of("a", "b"), run("getPoolList", Map.of("poolNames", "a,b")).get("result"));

        // A missing entity gives an empty map, and the server's "no such entity" message goes to
        // the alert.
        assertEquals(Map.of(), run("getEntityAttrs", Map.of("endpoint", app + "2", "key", "entity")).get("valueMap"));
        assertTrue(console.getAlert().contains("no such entity"), console.getAlert());
    }

    @Test
    void changeHandlersChangeTheServerAndLogOperations() throws Exception {
        // On success, updateEntity returns the endpoint it updated.
        assertEquals(r + "/clusters/cluster/c1",
                run("updateEntity", Map.of("endpoint", r + "/clusters/cluster/c1", "attrs", new HashMap<>(Map.of("gmsEnabled", "false")))).get("result"));
        assertEquals("false", rest.getEntity("/clusters/cluster/c1").get("gmsEnabled"));
        assertTrue(lastEvent().startsWith("UPDATE_CLUSTER_SUCCESS c1"), lastEvent());

        // jdbc/app already exists. With throwException false, the call returns normally, and the
        // failure shows up as a FAIL event plus an alert.
        run("createEntity", Map.of("endpoint", r + "/resources/jdbc-resource", "attrs", new HashMap<>(Map.of("name", "jdbc/app")), "throwException", false));
        assertEquals("ADD_JDBC_SOURCE_FAIL 添加JDBC资源失败: jdbc/app", lastEvent());
        assertTrue(console.getAlert().startsWith("error: 错误: jdbc/app already exists"), console.getAlert());

        // Posting name and value creates the HTTP_PORT child, and the result's data holds
        // exit_code SUCCESS.
        Map<?, ?> result = (Map<?, ?>) run("restRequest", Map.of("endpoint", r + "/servers/server/server/system-properties",
                "method", "POST", "attrs", new HashMap<>(Map.of("name", "HTTP_PORT", "value", "8080")))).get("result");
        assertEquals("SUCCESS", ((Map<?, ?>) result.get("data")).get("exit_code"));
        assertEquals("8080", rest.getEntity("/servers/server/server/system-properties/HTTP_PORT").get("value"));
        assertTrue(lastEvent().startsWith("SAVE_SYSPROP_SUCCESS"), lastEvent());
        run("restRequest", Map.of("endpoint", r + "/servers/server/server/system-properties/HTTP_PORT", "method", "DELETE"));
        assertNull(rest.getEntity("/servers/server/server/system-properties/HTTP_PORT"));
        // s9 is not a known server, so the event is SAVE_SYSPROP_FAIL naming s9.
        run("restRequest", Map.of("endpoint", r + "/servers/server/s9/system-properties", "method", "POST",
                "attrs", new HashMap<>(Map.of("HTTP_PORT", "8080")), "throwException", false));
        assertTrue(lastEvent().startsWith("SAVE_SYSPROP_FAIL s9"), lastEvent());

        run("restRequest", Map.of("endpoint", r + "/clusters/cluster/c9/start-cluster", "method", "POST", "attrs", new HashMap<>(), "throwException", false));
        assertTrue(lastEvent().startsWith("START_CLUSTER_FAIL c9"), lastEvent());
        // The event description uses resName (jdbc/none) rather than the encoded path, while the
        // alert shows a fixed generic text.
        run("restRequest", Map.of("endpoint", r + "/servers/server/server/resource-ref/jdbc%2Fnone", "method", "DELETE", "resName", "jdbc/none"));
        assertEquals("DELETE_JDBC_SOURCE_FAIL 删除JDBC资源失败: jdbc/none", lastEvent());
        assertEquals("error: 错误: 操作失败，详情请查看服务器日志", console.getAlert());
        // An empty endpoint yields an empty result map.
        assertEquals(Map.of(), run("restRequest", Map.of("endpoint", "", "method", "GET")).get("result"));

        // The first cascade delete removes DerbyPool. The repeat below fails with the server's
        // "Unable to delete" message.
        run("deleteCascade", Map.of("endpoint", r + "/resources/jdbc-connection-pool", "id", "name",
                "selectedRows", List.of(Map.of("name", "DerbyPool", "encodedName", "DerbyPool"))));
        assertNull(rest.getEntity("/resources/jdbc-connection-pool/DerbyPool"));
        assertEquals("DELETE_JDBC_CONNECTION_POOL_SUCCESS 删除JDBC连接池成功: DerbyPool", lastEvent());
        run("deleteCascade", Map.of("endpoint", r + "/resources/jdbc-connection-pool", "id", "name",
                "selectedRows", List.of(Map.of("name", "DerbyPool", "encodedName", "DerbyPool"))));
        assertEquals("DELETE_JDBC_CONNECTION_POOL_FAIL 删除JDBC连接池失败: DerbyPool", lastEvent());
        assertEquals("error: 错误: Unable to delete the resource DerbyPool", console.getAlert());
        // cp1 was never created, so this delete only logs a connector-pool FAIL event.
        run("deleteCascade", Map.of("endpoint", r + "/resources/connector-connection-pool", "id", "name",
                "selectedRows", List.of(Map.of("name", "cp1", "encodedName", "cp1"))));
        assertEquals("DELETE_CONNECTOR_CONNECTION_POOL_FAIL 删除连接器连接池失败: cp1", lastEvent());

        // The same rows list is reused for the successful delete and for the repeat that fails.
        List<Map<String, Object>> rows = new ArrayList<>(List.of(Map.of("name", "c1", "encodedName", "c1")));
        run("deleteClusters", Map.of("endpoint", r + "/clusters/cluster", "deleteEndpoint", r + "/clusters/delete-cluster", "id", "name", "selectedRows", rows));
        assertNull(rest.getEntity("/clusters/cluster/c1"));
        // The delete-cluster command sent to the server is the last one recorded, and it carries
        // clusterName=c1.
        assertTrue(rest.getCommands().get(rest.getCommands().size() - 1).contains("clusterName=c1"));
        assertTrue(lastEvent().startsWith("DELETE_CLUSTER_SUCCESS c1"), lastEvent());
        run("deleteClusters", Map.of("endpoint", r + "/clusters/cluster", "deleteEndpoint", r + "/clusters/delete-cluster", "id", "name", "selectedRows", rows));
        assertTrue(lastEvent().startsWith("DELETE_CLUSTER_FAIL c1"), lastEvent());
        assertEquals("error: 错误: 不能删除资源 c1", console.getAlert());
        // The count covers the whole event log in this JVM, so exactly one success shows that the
        // failed repeat was not logged as a success.
        try (Stream<Event> s = SecurityServicesUtil.getInstance().getHabitat().getService(Operator.class).getStream()) {
            assertEquals(1, s.filter(e -> e.getType() == EventType.DELETE_CLUSTER_SUCCESS).count());
        }

        // The realm sits under server-config and is deleted with target server. Repeating the
        // delete fails and leaves an alert.
        String realms = r + "/configs/config/server-config/security-service/auth-realm";
        run("createEntity", Map.of("endpoint", realms, "attrs", new HashMap<>(Map.of("name", "file2"))));
        run("deleteConfigCascade", Map.of("endpoint", realms, "id", "name", "target", "server", "selectedRows", List.of(Map.of("name", "file2", "encodedName", "file2"))));
        assertNull(rest.getEntity("/configs/config/server-config/security-service/auth-realm/file2"));
        assertTrue(lastEvent().startsWith("DELETE_AUTHREALM_SUCCESS"), lastEvent());
        run("deleteConfigCascade", Map.of("endpoint", realms, "id", "name", "target", "server", "selectedRows", List.of(Map.of("name", "file2", "encodedName", "file2"))));
        assertTrue(lastEvent().startsWith("DELETE_AUTHREALM_FAIL"), lastEvent());
        assertNotNull(console.getAlert());
    }

    @Test
    void formHelpers() throws Exception {
        // With getDefault "true", the colon list TRACE:PUT becomes flags: traceDisabled and
        // putDisabled are "true", and others such as headDisabled are "false". The flags are
        // written into values itself.
        HashMap<String, String> values = new HashMap<>(Map.of("disabledHttpMethods", "TRACE:PUT", "traceEnabled", "false"));
        run("changeDisabledMethods", Map.of("getDefault", "true", "valueMap", values));
        assertEquals("true", values.get("traceDisabled"));
        assertEquals("true", values.get("putDisabled"));
        assertEquals("false", values.get("headDisabled"));
        // With put turned off and delete turned on, getDefault "false" rebuilds the list as
        // TRACE:DELETE. It also removes deleteDisabled and leaves traceEnabled unchanged.
        values.put("putDisabled", "false");
        values.put("deleteDisabled", "true");
        run("changeDisabledMethods", Map.of("getDefault", "false", "valueMap", values));
        assertEquals("TRACE:DELETE", values.get("disabledHttpMethods"));
        assertEquals("false", values.get("traceEnabled"));
        assertFalse(values.containsKey("deleteDisabled"));

        // form receives poolNames joined with commas. An empty array instead returns false and
        // raises an alert.
        HashMap<String, Object> form = new HashMap<>();
        assertEquals(true, run("addPoolNames", Map.of("poolNameArray", new String[] { "p1", "p2" }, "map", form)).get("result"));
        assertEquals("p1,p2", form.get("poolNames"));
        assertEquals(false, run("addPoolNames", Map.of("poolNameArray", new String[0], "map", form)).get("result"));
        assertTrue(console.getAlert().endsWith("至少选中一个连接池"));
        assertArrayEquals(new String[] { "p1", "p2" }, (String[]) run("changePoolNames", Map.of("poolNames", "p1,p2")).get("result"));
        // The lookup name is moved to the front, so [x, jdbc/app] becomes [jdbc/app, x]. Without a
        // lookup name but with target server, jdbc/__TimerPool is put first.
        assertEquals(List.of("jdbc/app", "x"), run("changeDataSourceLookupName", Map.of("oldResult", new ArrayList<>(List.of("x", "jdbc/app")),
                "attrs", Map.of("dataSourceLookupName", "jdbc/app"))).get("result"));
        assertEquals(List.of("jdbc/__TimerPool", "x"), run("changeDataSourceLookupName", Map.of("oldResult", new ArrayList<>(List.of("x")),
                "attrs", Map.of("target", "server"))).get("result"));
        // Both the slash and the space in the name are percent-encoded, and the name is added
        // after the base with a slash.
        assertEquals(r + "/x/jdbc%2Fa%20b", run("encodeUrl", Map.of("base", r + "/x", "resourceName", "jdbc/a b")).get("url"));

        // The returned token is the same value that is stored in the session under _csrf.
        String token = (String) run("createCSRFToken", Map.of()).get("result");
        assertEquals(token, console.getSession().get("_csrf"));
        // The init parameter is set first; ifNeedCaptcha then copies it into the session as
        // captchaDisabled.
        console.getInitParameters().put("com.fensalor.CAPTCHA_DISABLED", "true");
        run("ifNeedCaptcha", Map.of());
        assertEquals("true", console.getSession().get("captchaDisabled"));

        // The open loopback socket keeps its port busy, and the property holds that port's number.
        // checkPort rewrites attrs' port to the bare property name and warns with the original
        // ${...} token.
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("TEST_ADMIN_PORT", String.valueOf(busy.getLocalPort()));
            Map<String, Object> attrs = new HashMap<>(Map.of("port", "${TEST_ADMIN_PORT}"));
            run("checkPort", Map.of("attrs", attrs, "endpoint", r + "/check-port", "method", "POST"));
            assertEquals("TEST_ADMIN_PORT", attrs.get("port"));
            assertEquals("warning: 警告: ${TEST_ADMIN_PORT} 端口已被占用", console.getAlert());
        }
        // The socket is closed by now and the property is still set, so the same check finds the
        // port free and leaves no alert.
        run("checkPort", Map.of("attrs", new HashMap<>(Map.of("port", "${TEST_ADMIN_PORT}")), "endpoint", r + "/check-port", "method", "POST"));
        assertNull(console.getAlert());

        run("restRequestWithReferer", Map.of("endpoint", r + "/set-log-levels", "attrs", Map.of("level", "FINE")));
        // The server records the command as the method, the path relative to the base, and the
        // attrs.
        assertTrue(rest.getCommands().contains("POST /set-log-levels {level=FINE}"), rest.getCommands().toString());
        // The result holds the server's output text. The new entity is stored under the name with
        // its slash encoded.
        String created = (String) run("createEntityResponseOutput", Map.of("endpoint", r + "/resources/mail-resource",
                "attrs", new HashMap<>(Map.of("name", "mail/a")))).get("result");
        assertTrue(created.contains("message=mail/a created"), created);
        assertNotNull(rest.getEntity("/resources/mail-resource/mail%2Fa"));
    }
}
