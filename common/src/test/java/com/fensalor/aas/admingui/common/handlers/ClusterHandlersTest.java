/*
 * Drives the cache-cluster and HA load-balancer handlers end to end. Each test calls a handler by
 * id through run, which goes to RestHandlersTest.run and the shared console, then checks the
 * handler's outputs, the console alert, the entities held by the REST server stub and the last
 * operator event. @BeforeAll puts a console aimed at this class's own server into
 * RestHandlersTest.console, so every helper here needs that static field set first. All tests
 * share one server, so anything one test creates stays visible to the tests that follow.
 */
package com.fensalor.aas.admingui.common.handlers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalor.aas.admingui.common.util.RestResponse;
import com.fensalor.stubs.ConsoleStub;
import com.fensalor.stubs.RestServerStub;

/** The cache-cluster and HA load-balancer handlers through the console and admin REST stand-ins. */
class ClusterHandlersTest {

    @TempDir
    static Path root;
    static RestServerStub rest;

    @BeforeAll
    static void start() throws Exception {
        // The config subdirectory is created before the property is set, so the directory already
        // exists when the property is read. RelativePathResolver would turn a ${...} token naming
        // this property into the temporary root path.
        Files.createDirectories(root.resolve("config"));
        System.setProperty("com.fensalor.aas.instanceRoot", root.toString());
        // Port 0 is passed, and every endpoint is built from getUrl rather than from a fixed port.
        rest = new RestServerStub(0);
        rest.start();
        // Overwrites RestHandlersTest's static console, because run, alert and lastEvent all read
        // that field. If RestHandlersTest's own @BeforeAll runs later in the same JVM, it replaces
        // this console again.
        RestHandlersTest.console = new ConsoleStub(rest.getUrl(), "admin", "sysadmin");
    }

    @AfterAll
    static void stop() {
        rest.stop();
    }

    /**
     * RestHandlersTest.run copies only the outer map into a HashMap. Nested maps that a handler
     * may write into must therefore be passed as HashMaps, as the tests do for info and attrs.
     */
    static Map<String, Object> run(String id, Map<String, Object> inputs) throws Exception {
        return RestHandlersTest.run(id, inputs);
    }

    /**
     * A null alert means the last handler reported nothing, which is how the tests check success.
     */
    static String alert() {
        return RestHandlersTest.console.getAlert();
    }

    /** Table rows as the project's REST reader gives them. */
    static List<?> rows(String json) {
        // Wraps the array as {"rows": ...} and reads it back through RestResponse with status 200.
        // The handlers therefore receive rows of whatever types the project's reader produces, not
        // hand-built Java maps.
        return (List<?>) ((Map<?, ?>) new RestResponse(200, "{\"rows\":" + json + "}").getResponse().get("data")).get("rows");
    }

    /**
     * getEntity returns null for a missing entity, so calling this on an absent path throws
     * NullPointerException instead of returning null.
     */
    static Object status(String path) {
        return rest.getEntity(path).get("status");
    }

    @Test
    void cacheClusters() throws Exception {
        String r = rest.getUrl();
        // Creates cc1 with two instances on node n1; the assertNull right after shows the create
        // raised no alert.
        run("createCacheCluster", Map.of("clusterInfos", Map.of("name", "cc1", "type", "redis"), "instanceRows",
                List.of(Map.of("name", "ci1", "port", "7001", "node", "n1"), Map.of("name", "ci2", "port", "7002", "node", "n1"))));
        assertNull(alert());
        Map<String, Object> clusters = run("listCacheClusters", Map.of());
        // The cluster list starts with an empty entry before the names. A cluster that was just
        // created is reported NOT_RUNNING.
        assertEquals(List.of("", "cc1"), clusters.get("clusters"));
        assertEquals(Map.of("cc1", "NOT_RUNNING"), clusters.get("statusMap"));
        assertEquals(List.of("ci1", "ci2"), run("listCacheInstances", Map.of("optionKeys", List.of("cluster"), "optionValues", List.of("cc1"))).get("instances"));
        assertEquals(true, run("isCacheClusterName", Map.of("clusterName", "cc1")).get("exists"));
        // A name that does not exist returns false and also leaves an alert, which the next line
        // checks.
        assertEquals(false, run("isCacheClusterName", Map.of("clusterName", "nope")).get("exists"));
        assertEquals("error: 错误: 缓存集群不存在", alert());
        assertEquals(true, run("isCacheInstanceName", Map.of("instanceName", "ci1")).get("exists"));
        assertEquals("cc1", run("getClusterNameForCacheInstance", Map.of("instanceName", "ci2")).get("clusterName"));

        // Each action is checked twice: once through the entity's status on the server and once
        // through the event type and name logged for it.
        run("cacheClusterAction", Map.of("action", "start-cache-cluster", "rows", List.of(Map.of("name", "cc1"))));
        assertEquals("RUNNING", status("/cache-clusters/cache-cluster/cc1"));
        assertTrue(RestHandlersTest.lastEvent().startsWith("START_CACHE_CLUSTER_SUCCESS cc1"));
        run("cacheInstanceAction", Map.of("action", "stop-cache-instance", "rows", List.of(Map.of("name", "ci1"))));
        assertEquals("NOT_RUNNING", status("/cache-instances/cache-instance/ci1"));
        assertTrue(RestHandlersTest.lastEvent().startsWith("STOP_CACHE_INSTANCE_SUCCESS ci1"));
        // ci9 was never created, so the start fails, the event is START_CACHE_INSTANCE_FAIL and
        // the alert carries the server's message.
        run("cacheInstanceAction", Map.of("action", "start-cache-instance", "rows", List.of(Map.of("name", "ci9"))));
        assertTrue(RestHandlersTest.lastEvent().startsWith("START_CACHE_INSTANCE_FAIL ci9"));
        assertEquals("error: 错误: no cache-instance ci9", alert());

        // cc1 is still running at this point, so the server refuses the delete. The cluster is
        // stopped further down and then deleted again, and that order is what lets the second
        // delete succeed.
        run("deleteCacheCluster", Map.of("selectedRows", List.of(Map.of("name", "cc1")), "endpoint", r + "/cache-clusters/delete-cache-cluster", "method", "post"));
        assertTrue(RestHandlersTest.lastEvent().startsWith("DELETE_CACHE_CLUSTER_FAIL cc1"));
        assertEquals("error: 错误: Can not delete a running cache cluster!", alert());
        // The same link map is used twice. The first call fails because c1 does not exist on this
        // server yet; after createEntity adds c1, the second call succeeds and stores
        // cacheClusterName on c1.
        Map<String, Object> link = Map.of("endpoint", r + "/clusters/cluster/c1/set-cache-cluster", "method", "post", "cacheClusterName", "cc1", "clusterName", "c1");
        run("cacheClusterLink", link);
        assertTrue(RestHandlersTest.lastEvent().startsWith("UPDATE_CACHE_CLUSTER_FAIL c1"));
        run("createEntity", Map.of("endpoint", r + "/clusters/cluster", "attrs", new HashMap<>(Map.of("name", "c1"))));
        run("cacheClusterLink", link);
        assertTrue(RestHandlersTest.lastEvent().startsWith("UPDATE_CACHE_CLUSTER_SUCCESS c1"));
        assertEquals("cc1", rest.getEntity("/clusters/cluster/c1").get("cacheClusterName"));
        // Deleting ci1 removes both the instance and its cache-instance-ref under cc1.
        run("deleteCacheClusterInstances", Map.of("rows", List.of(Map.of("name", "ci1")), "deleteEndpoint", r + "/cache-instances/delete-cache-instance"));
        assertNull(rest.getEntity("/cache-instances/cache-instance/ci1"));
        assertNull(rest.getEntity("/cache-clusters/cache-cluster/cc1/cache-instance-ref/ci1"));
        assertTrue(RestHandlersTest.lastEvent().startsWith("DELETE_CACHE_INSTANCE_SUCCESS ci1"));
        run("deleteCacheClusterInstances", Map.of("rows", List.of(Map.of("name", "ci9")), "deleteEndpoint", r + "/cache-instances/delete-cache-instance"));
        // The actual event is passed as the assertion message so that a failure shows what was
        // logged.
        assertTrue(RestHandlersTest.lastEvent().startsWith("DELETE_CACHE_INSTANCE_FAIL ci9"), RestHandlersTest.lastEvent());
        run("cacheClusterAction", Map.of("action", "stop-cache-cluster", "rows", List.of(Map.of("name", "cc1"))));
        run("deleteCacheCluster", Map.of("selectedRows", List.of(Map.of("name", "cc1")), "endpoint", r + "/cache-clusters/delete-cache-cluster", "method", "post"));
        assertNull(rest.getEntity("/cache-clusters/cache-cluster/cc1"));
        assertTrue(RestHandlersTest.lastEvent().startsWith("DELETE_CACHE_CLUSTER_SUCCESS cc1"));
        // The generated name is the cluster name, the type and 14 digits, for example cc2-redis-
        // followed by 14 digits; cc2 does not need to exist.
        assertTrue(((String) run("generatorCacheInstanceName", Map.of("clusterName", "cc2", "clusterType", "redis")).get("instanceName"))
                .matches("cc2-redis-\\d{14}"));
    }

    @Test
    void cacheClusterFormChecks() throws Exception {
        // cc5 is created first so that the duplicate-name case below has an existing name to hit.
        run("createCacheCluster", Map.of("clusterInfos", Map.of("name", "cc5", "type", "redis"), "instanceRows", List.of()));
        // Each row holds a name, a type and the expected alert suffix, in this order: an empty
        // name, an existing name, an empty type.
        String[][] cases = { { "", "redis", "无效的集群名称" }, { "cc5", "redis", "集群名称已存在" }, { "cc6", "", "无效的集群类型" } };
        for (String[] c : cases) {
            run("createCacheCluster", Map.of("clusterInfos", Map.of("name", c[0], "type", c[1]), "instanceRows", List.of()));
            assertEquals("error: 错误: " + c[2], alert());
        }
        // With neither name nor type present, the parameter error is raised.
        run("createCacheCluster", Map.of("clusterInfos", Map.of(), "instanceRows", List.of()));
        assertEquals("error: 错误: 参数不合法", alert());
        // cc6 appeared only in the empty-type case, so its absence shows that a failed check
        // registers nothing.
        assertNull(rest.getEntity("/cache-clusters/cache-cluster/cc6"));
    }

    @Test
    void haLoadBalancers() throws Exception {
        // A HashMap is used because run does not copy nested maps and the handler receives this
        // map as it is.
        Map<String, Object> info = new HashMap<>(Map.of("name", "lb1", "type", "master_backup", "virtualIp", "192.0.2.100", "lbKind", "nginx"));
        // Targets are written as name(type/port), separated by commas. Here both targets share
        // type and port, and exactly one of the two keepalived rows is master.
        run("createHALoadBalancerCluster", Map.of("clusterInfos", info, "targets", "web1(nginx/80),web2(nginx/80)", "instanceRows",
                List.of(Map.of("name", "ka1", "agentIp", "127.0.0.1", "agentPort", "9000", "master", "true"),
                        Map.of("name", "ka2", "agentIp", "127.0.0.1", "agentPort", "9001", "master", "false"))));
        assertNull(alert());
        // delayLoop comes back as "6" even though the input never gave it, so the handler fills it
        // in.
        assertEquals("6", rest.getEntity("/lbs/load-balancer-clusters/load-balancer-cluster/lb1").get("delayLoop"));
        assertEquals(List.of("ka1", "ka2"), run("listLoadBalancerInstances", Map.of()).get("instances"));
        assertEquals(true, run("isHALoadBalancerClusterName", Map.of("clusterName", "lb1")).get("exists"));
        assertEquals(true, run("isHALoadBalancerInstanceName", Map.of("instanceName", "ka1")).get("exists"));
        assertEquals(false, run("isHALoadBalancerInstanceName", Map.of("instanceName", "ka9")).get("exists"));
        assertEquals("lb1", run("getClusterNameForHALoadBalancerInstance", Map.of("instanceName", "ka2")).get("clusterName"));

        run("loadBalancerClusterAction", Map.of("action", "start-HALoadBalancer-cluster", "rows", List.of(Map.of("name", "lb1"))));
        assertEquals("RUNNING", status("/lbs/load-balancer-clusters/load-balancer-cluster/lb1"));
        assertTrue(RestHandlersTest.lastEvent().startsWith("START_LOADBALANCER_CLUSTER_SUCCESS lb1"));
        run("loadBalancerInstanceAction", Map.of("action", "start-HALoadBalancer-instance", "rows", List.of(Map.of("name", "ka1"))));
        assertEquals("RUNNING", status("/lbs/keepalived-instances/keepalived-instance/ka1"));

        // The same row is refused while status is "running" and deleted when status is empty.
        run("deleteLoadBalancerInstances", Map.of("rows", List.of(Map.of("name", "ka2")), "clusterName", "lb1", "status", "running"));
        assertEquals("error: 错误: 运行中的负载均衡器实例不能删除", alert());
        run("deleteLoadBalancerInstances", Map.of("rows", List.of(Map.of("name", "ka2")), "clusterName", "lb1", "status", ""));
        assertNull(rest.getEntity("/lbs/keepalived-instances/keepalived-instance/ka2"));

        // web1 must exist as a load-balancer entity before saveTargetWeight can store its weight.
        run("createEntity", Map.of("endpoint", rest.getUrl() + "/lbs/load-balancers/load-balancer", "attrs", new HashMap<>(Map.of("name", "web1"))));
        run("saveTargetWeight", Map.of("rows", List.of(Map.of("name", "web1", "weight", "3")), "clusterName", "lb1"));
        assertEquals("3", rest.getEntity("/lbs/load-balancers/load-balancer/web1").get("weight"));

        // Three rows: web1 and web2 are selected and share type and port, while web3 is
        // unselected. The result joins only the selected names, giving web1,web2.
        List<?> rows = rows("[{\"selected\":true,\"name\":\"web1\",\"type\":\"nginx\",\"port\":80},"
                + "{\"selected\":true,\"name\":\"web2\",\"type\":\"nginx\",\"port\":80},{\"selected\":false,\"name\":\"web3\",\"type\":\"nginx\",\"port\":81}]");
        assertEquals("web1,web2", run("handleTargets", Map.of("rows", rows, "clusterName", "lb1")).get("result"));
        assertArrayEquals(new String[] { "web1", "web2" }, (String[]) run("changeLbTargetsNames", Map.of("lbNames", "web1,web2")).get("result"));
        // The table row gets selected=false, keeps its type and drops its port.
        List<?> table = (List<?>) run("getInstanceTableInfo", Map.of("insList", List.of(Map.of("name", "ka1", "type", "keepalived", "port", 1)))).get("result");
        Map<?, ?> row = (Map<?, ?>) table.get(0);
        assertEquals(false, row.get("selected"));
        assertEquals("keepalived", row.get("type"));
        assertFalse(row.containsKey("port"));
    }

    @Test
    void haLoadBalancerFormChecks() throws Exception {
        // Both rows are selected but their ports differ (80 and 81), which triggers the
        // consistency alert.
        List<?> rows = rows("[{\"selected\":true,\"name\":\"web1\",\"type\":\"nginx\",\"port\":80},"
                + "{\"selected\":true,\"name\":\"web2\",\"type\":\"nginx\",\"port\":81}]");
        run("handleTargets", Map.of("rows", rows, "clusterName", "lb1"));
        assertEquals("error: 错误: 请核对所选的负载均衡器实例的端口或类型是否一致", alert());

        // Map.of is immutable, so each call below gets its own HashMap copy of info.
        Map<String, String> info = Map.of("name", "lb2", "type", "master_backup");
        // The cases are: empty targets, two different types, and one type on two different ports.
        String[][] cases = { { "", "负载均衡器不允许为空" }, { "w1(nginx/80),w2(haproxy/80)", "所选的负载均衡器目标实例存在多种类型" },
                { "w1(nginx/80),w2(nginx/81)", "所选的负载均衡器目标实例端口不一致" } };
        for (String[] c : cases) {
            run("createHALoadBalancerCluster", Map.of("clusterInfos", new HashMap<>(info), "targets", c[0], "instanceRows", List.of()));
            assertEquals("error: 错误: " + c[1], alert());
        }
        // Under type master_backup, a single master instance row is refused with the
        // scheme-mismatch alert.
        run("createHALoadBalancerCluster", Map.of("clusterInfos", new HashMap<>(info), "targets", "w1(nginx/80)",
                "instanceRows", List.of(Map.of("name", "ka5", "agentIp", "127.0.0.1", "agentPort", "9000", "master", "true"))));
        assertEquals("error: 错误: 所选的集群方案主备模式与实例类型不匹配", alert());
        // a row with a config file and no execute file is refused before anything is registered
        run("createHALoadBalancerCluster", Map.of("clusterInfos", new HashMap<>(info), "targets", "w1(nginx/80)", "instanceRows",
                List.of(Map.of("name", "ka5", "agentIp", "127.0.0.1", "agentPort", "9000", "master", "true"),
                        Map.of("name", "ka6", "agentIp", "127.0.0.1", "agentPort", "9001", "master", "false", "configFile", "/etc/ka6.conf"))));
        // Only contains is checked, and the full alert is the failure message.
        assertTrue(alert().contains("配置文件路径与执行文件路径不能只填一项"), alert());
        // None of the refused calls registered lb2.
        assertNull(rest.getEntity("/lbs/load-balancer-clusters/load-balancer-cluster/lb2"));
    }
}
