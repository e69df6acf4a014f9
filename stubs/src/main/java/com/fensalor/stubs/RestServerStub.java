package com.fensalor.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the server's admin REST interface, which commands other machines and is not rebuilt
 * here. A plain in-memory server on 127.0.0.1 that keeps a tree of entities by path:
 * <ul>
 * <li>GET of an entity answers its attributes ("extraProperties.entity"), its children's URLs
 * ("extraProperties.childResources") and their attributes ("children");</li>
 * <li>POST to an entity updates its attributes; POST with a "name" (or "id", "jndiName") where no
 * such child is creates the child (and any missing parents); DELETE removes the entity and what is
 * under it;</li>
 * <li>a path whose last segment is a command (create-, delete-, list-, start-, stop-, restart-,
 * register-, update-, set-, check-, get- ...) is recorded and works on the entity before it, which
 * must be held: list-xs answers the children of its collection x there, set- and update- keep
 * their parameters as its attributes; with a "port" parameter the answer says whether that port (a
 * number, or a system property naming one) can be taken on 127.0.0.1
 * ("extraProperties.portNotGood"). The cluster kinds below have commands of their own;</li>
 * <li>anything else answers exit_code FAILURE with HTTP 404 (400 for a child that exists).</li>
 * </ul>
 * Start: java -cp "stubs/target/classes:stubs/target/lib/*" com.fensalor.stubs.RestServerStub PORT
 */
public class RestServerStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String[] VERBS = { "create-", "delete-", "list-", "start-", "stop-", "restart-",
            "register-", "_register-", "unregister-", "update-", "set-", "check-", "get-" };

    /**
     * The target kinds that the cluster commands manage: the collection of each, and for instances
     * the collection of their clusters and the name of the reference collection there; and the
     * name of the list that list-...s answers.
     */
    private static final List<String> KIND_VERBS = List.of("create-", "register-", "_register-", "delete-",
            "unregister-", "start-", "stop-", "restart-");

    private static final String[][] KINDS = {
            { "cache-cluster", "/cache-clusters/cache-cluster", null, null, "cacheClusterList" },
            { "cache-instance", "/cache-instances/cache-instance", "/cache-clusters/cache-cluster", "cache-instance-ref",
                    "cacheInstanceList" },
            { "HALoadBalancer-cluster", "/lbs/load-balancer-clusters/load-balancer-cluster", null, null,
                    "loadBalancerClusterList" },
            { "HALoadBalancer-instance", "/lbs/keepalived-instances/keepalived-instance",
                    "/lbs/load-balancer-clusters/load-balancer-cluster", "loadBalancer-instance-ref", "loadBalancerInstanceList" } };

    private final HttpServer server;
    /** Entity attributes by path ("" is the root), kept sorted so children list in order. */
    protected final TreeMap<String, Map<String, Object>> entities = new TreeMap<String, Map<String, Object>>();
    /** Each command run: "METHOD path params". */
    protected final List<String> commands = new ArrayList<String>();

    public RestServerStub(int port) throws IOException {
        entities.put("", new LinkedHashMap<String, Object>());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        RestServerStub stub = new RestServerStub(Integer.parseInt(args[0]));
        stub.start();
        System.out.println("admin REST stand-in at " + stub.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The REST_URL of this server. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/management/domain";
    }

    public synchronized List<String> getCommands() {
        return new ArrayList<String>(commands);
    }

    /** The attributes of the entity at the path below the REST_URL (names URL-encoded), or null. */
    public synchronized Map<String, Object> getEntity(String path) {
        return entities.get(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/management/domain", "").replaceAll("/+$", "");
        StringBuilder decoded = new StringBuilder();
        for (String seg : path.split("/")) {
            if (!seg.isEmpty()) decoded.append('/').append(encode(URLDecoder.decode(seg, "UTF-8")));
        }
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (body.length > 0) params.putAll(MAPPER.readValue(body, Map.class));
        } catch (IOException e) {
            // a body that is not a JSON object carries no parameters
        }
        Object[] answer;
        synchronized (this) {
            answer = answer(method, decoded.toString(), params);
        }
        byte[] out = MAPPER.writeValueAsBytes(answer[1]);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders((Integer) answer[0], out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** HTTP status and JSON body for one request. */
    protected Object[] answer(String method, String path, Map<String, Object> params) throws IOException {
        String last = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
        Map<String, Object> entity = entities.get(path);
        Object name = params.containsKey("name") ? params.get("name")
                : params.containsKey("id") ? params.get("id") : params.get("jndiName");
        if (entity != null && method.equals("GET")) {
            return ok("", describe(path));
        }
        if (entity != null && method.equals("DELETE") && !path.isEmpty()) {
            entities.subMap(path, path + "/\uffff").clear();
            entities.remove(path);
            return ok(last + " deleted", null);
        }
        if (entity != null && method.equals("POST") && (name == null || String.valueOf(name).equals(last))) {
            entity.putAll(params);
            return ok(last + " updated", describe(path));
        }
        if (isCommand(last)) {
            return command(method, path, last, params);
        }
        if (method.equals("POST") && name != null) {
            String child = path + "/" + encode(String.valueOf(name));
            if (entities.containsKey(child)) {
                return failure(400, name + " already exists");
            }
            create(child).putAll(params);
            return ok(name + " created", describe(child));
        }
        return failure(404, "no such entity or command: " + path);
    }

    /** The entity at the path, created with its missing parents when absent. */
    private Map<String, Object> create(String path) {
        for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) {
            entities.putIfAbsent(path.substring(0, i), new LinkedHashMap<String, Object>());
        }
        return entities.computeIfAbsent(path, k -> new LinkedHashMap<String, Object>());
    }

    /** One path segment: a name with '/' and other reserved characters URL-encoded. */
    protected static String encode(String name) throws IOException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    protected static boolean isCommand(String segment) {
        for (String verb : VERBS) {
            if (segment.startsWith(verb)) return true;
        }
        return false;
    }

    /**
     * Records the command. For the cluster kinds it creates (create-, register-), deletes (delete-,
     * unregister-), starts and stops (start-, stop-, restart-) and lists (list-...s) the targets.
     * Any other command fails when the entity it is run on is not held; list-...s lists the
     * collection it names there, set- and update- keep their parameters, and with a "port"
     * parameter it checks the port.
     */
    protected Object[] command(String method, String path, String name, Map<String, Object> params) throws IOException {
        commands.add(method + " " + path + " " + params);
        System.out.println("command " + method + " " + path + " " + params);
        String verb = name.substring(0, name.indexOf('-') + 1);
        for (String[] kind : KINDS) {
            if (name.equals(verb + kind[0]) && KIND_VERBS.contains(verb)) {
                return kindCommand(verb, kind, path.substring(0, path.lastIndexOf('/')), params);
            }
            if (name.equals("list-" + kind[0] + "s")) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map.Entry<String, Map<String, Object>> e : entities.subMap(kind[1] + "/", kind[1] + "/\uffff").entrySet()) {
                    Map<String, Object> target = e.getValue();
                    if (e.getKey().lastIndexOf('/') == kind[1].length() && target.entrySet().containsAll(params.entrySet())) {
                        Map<String, Object> item = new LinkedHashMap<String, Object>(target);
                        item.putIfAbsent("status", "NOT_RUNNING");
                        item.put("uptime", target.containsKey("startTime")
                                ? System.currentTimeMillis() - (Long) target.get("startTime") : 0L);
                        list.add(item);
                    }
                }
                return ok(name + " ran", new LinkedHashMap<String, Object>(Map.of(kind[4], list)));
            }
        }
        String at = path.substring(0, path.lastIndexOf('/'));
        Map<String, Object> target = entities.get(at);
        if (target == null) {
            return failure(404, "no such entity: " + at);
        }
        if (verb.equals("list-")) {
            return ok(name + " ran", describe(at + "/" + name.substring(verb.length()).replaceFirst("s$", "")));
        }
        if (verb.equals("set-") || verb.equals("update-")) {
            target.putAll(params);
        }
        Map<String, Object> extra = new LinkedHashMap<String, Object>();
        if (params.containsKey("port")) {
            extra.put("portNotGood", !portFree(String.valueOf(params.get("port"))));
        }
        return ok(name + " ran", extra);
    }

    /** A command on a target of a kind; at the target's own path, or at its collection's parent with a name. */
    private Object[] kindCommand(String verb, String[] kind, String at, Map<String, Object> params) throws IOException {
        String target = at.startsWith(kind[1] + "/") ? at
                : params.get("name") != null ? kind[1] + "/" + encode(String.valueOf(params.get("name"))) : null;
        Map<String, Object> entity = target == null ? null : entities.get(target);
        if (verb.equals("create-") || verb.equals("register-") || verb.equals("_register-")) {
            if (target == null) return failure(400, "a name is required");
            create(target).putAll(params);
            if (kind[2] != null && params.get("cluster") != null) {
                String cluster = kind[2] + "/" + encode(String.valueOf(params.get("cluster")));
                if (!entities.containsKey(cluster)) return failure(404, "no cluster " + params.get("cluster"));
                create(cluster + "/" + kind[3] + target.substring(target.lastIndexOf('/'))).put("ref", params.get("name"));
            }
            return ok(kind[0] + " " + params.get("name") + " created", null);
        }
        if (entity == null) {
            return failure(404, "no " + kind[0] + " " + (target == null ? "" : URLDecoder.decode(target.substring(target.lastIndexOf('/') + 1), "UTF-8")));
        }
        if (verb.equals("delete-") || verb.equals("unregister-")) {
            if ("RUNNING".equals(entity.get("status"))) {
                return failure(400, "Can not delete a running " + kind[0].replace('-', ' ') + "!");
            }
            String ref = target.substring(target.lastIndexOf('/'));
            entities.keySet().removeIf(k -> k.equals(target) || k.startsWith(target + "/")
                    || kind[3] != null && k.endsWith("/" + kind[3] + ref));
            return ok(kind[0] + " deleted", null);
        }
        if (verb.equals("stop-")) {
            entity.put("status", "NOT_RUNNING");
            entity.remove("startTime");
        } else if (verb.equals("start-") || verb.equals("restart-")) {
            entity.put("status", "RUNNING");
            entity.put("startTime", System.currentTimeMillis());
        }
        return ok(verb + kind[0] + " done", null);
    }

    private static boolean portFree(String port) {
        String value = port.matches("\\d+") ? port : System.getProperty(port);
        if (value == null || !value.matches("\\d+")) return false;
        try (ServerSocket s = new ServerSocket(Integer.parseInt(value), 1, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** extraProperties of an entity: its attributes and its children's URLs; and the children. */
    protected Map<String, Object> describe(String path) throws IOException {
        Map<String, Object> extra = new LinkedHashMap<String, Object>();
        Map<String, Object> childResources = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Map<String, Object>> e : entities.subMap(path + "/", path + "/\uffff").entrySet()) {
            String segment = e.getKey().substring(path.length() + 1);
            if (segment.contains("/")) continue;
            String rest = URLDecoder.decode(segment, "UTF-8");
            childResources.put(rest, getUrl() + e.getKey());
            Map<String, Object> child = new LinkedHashMap<String, Object>(e.getValue());
            child.putIfAbsent("name", rest);
            children.add(child);
        }
        extra.put("entity", entities.get(path));
        extra.put("childResources", childResources);
        extra.put("children", children);
        return extra;
    }

    protected static Object[] ok(String message, Map<String, Object> extra) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("exit_code", "SUCCESS");
        body.put("message", message);
        body.put("extraProperties", extra == null ? new LinkedHashMap<String, Object>() : extra);
        if (extra != null && extra.containsKey("children")) body.put("children", extra.remove("children"));
        return new Object[] { 200, body };
    }

    protected static Object[] failure(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("exit_code", "FAILURE");
        body.put("message", message);
        return new Object[] { status, body };
    }
}
