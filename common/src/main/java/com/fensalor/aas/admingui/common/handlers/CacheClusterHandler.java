/*
 * Backs the cache cluster pages of the admin console with jsftemplating handlers that turn form
 * and table input into REST calls against the base URL held in the session value REST_URL.
 * Creation posts the cluster first and then sends one create request per instance row. The listing
 * handlers flatten the extraProperties of a list response into name lists and name-keyed status
 * maps for tables. Action handlers loop over selected rows, build a per-row endpoint from the
 * action name, and record outcomes as audit events through the Operator service, tagged with the
 * session user, its groups and the client address. Errors reach the page through prepareException,
 * prepareAlert or handleError rather than propagating.
 */
package com.fensalor.aas.admingui.common.handlers;

import com.fensalor.aas.admingui.common.security.operate.Event;
import com.fensalor.aas.admingui.common.security.operate.EventType;
import com.fensalor.aas.admingui.common.security.operate.Operator;
import com.fensalor.aas.admingui.common.util.CommonUtil;
import com.fensalor.aas.admingui.common.util.GuiUtil;
import com.fensalor.aas.admingui.common.util.RestUtil;
import com.fensalor.aas.admingui.common.util.TargetUtil;
import com.sun.enterprise.security.SecurityServicesUtil;
import com.sun.enterprise.util.StringUtils;
import com.sun.jsftemplating.annotation.Handler;
import com.sun.jsftemplating.annotation.HandlerInput;
import com.sun.jsftemplating.annotation.HandlerOutput;
import com.sun.jsftemplating.layout.descriptors.handler.HandlerContext;

import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.context.FacesContext;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.glassfish.hk2.api.ServiceLocator;

/**
 * Keeps no fields; every handler is static and gets all input through its HandlerContext, so calls
 * share state only through the session and the request.
 */
public class CacheClusterHandler {

    public final static String CACHECLUSTER_RESOURCE_NAME = "com.fensalor.aas.cluster.admingui.Strings";

    public final static String RUNNING = "RUNNING";
    public final static String NOT_RUNNING = "NOT_RUNNING";
    public final static String PARTIALLY_RUNNING = "PARTIALLY_RUNNING";

	
    /**
     * 创建缓存集群、缓存实例
     * @param handlerContext
     */
    @Handler(id = "createCacheCluster",
        input = {
            @HandlerInput(name = "clusterInfos", type = Map.class, required = true),
            @HandlerInput(name = "instanceRows", type = List.class, required = true)},
        output = {})
    public static void createCacheCluster(HandlerContext handlerContext) {
        // Validation runs in a fixed order: name present, name not already a cache cluster, type
        // present. Each failure records an IllegalArgumentException on the context and returns
        // before any REST call is made.
        Map clusterInfos = (Map)handlerContext.getInputValue("clusterInfos");
        List<Map> instanceRows = (List)handlerContext.getInputValue("instanceRows");
        // An absent or empty clusterInfos map skips all the work and falls to the final else
        // branch, which reports an invalid-argument error.
        if (clusterInfos != null && clusterInfos.size() != 0) {
            //集群名称
            String clusterName = (String)clusterInfos.get("name");
            if (!StringUtils.ok(clusterName)) {
                String msg = "无效的集群名称";
                GuiUtil.getLogger().severe(msg);
                GuiUtil.prepareException(handlerContext, new IllegalArgumentException(msg));
                return;
            }
            if (TargetUtil.isCacheCluster(clusterName)) {
                String msg = "集群名称已存在";
                GuiUtil.getLogger().severe(msg);
                GuiUtil.prepareException(handlerContext, new IllegalArgumentException(msg));
                return;
            }
            String clusterType = (String)clusterInfos.get("type");
            if (!StringUtils.ok(clusterType)) {
                String msg = "无效的集群类型";
                GuiUtil.getLogger().severe(msg);
                GuiUtil.prepareException(handlerContext, new IllegalArgumentException(msg));
                return;
            }
            //external
            boolean external = false;
            // String.valueOf turns a missing entry into the text "null", and Boolean.valueOf
            // yields true only for "true" in any letter case, so anything else leaves external
            // false; for example "TRUE" gives true while "yes" or a missing entry gives false.
            String externalValue = String.valueOf(clusterInfos.get("external"));
            if(StringUtils.ok(externalValue)){
                try{
                    external = Boolean.valueOf(externalValue).booleanValue();
                }catch(Exception ex){}
            }
            //create clusterName , type, external
            String clusterEndpoint = null;
            // Only name, type and the normalised external flag are posted; any other keys in
            // clusterInfos are logged but not sent.
            Map clusterAttrs = new HashMap();
            clusterAttrs.put("name", clusterName);
            clusterAttrs.put("type", clusterType);
            clusterAttrs.put("external", String.valueOf(external));
            // REST_URL is read from the session on each call, and the cluster is created by POST
            // to its create-cache-cluster path.
            clusterEndpoint = GuiUtil.getSessionValue("REST_URL") + "/cache-clusters/create-cache-cluster";
            try {
                GuiUtil.getLogger().info(clusterEndpoint);
                GuiUtil.getLogger().info(clusterInfos.toString());
                // A failed cluster request is reported through prepareException, and no instance
                // is created for it.
                RestUtil.restRequest(clusterEndpoint, clusterAttrs, "POST", null, false);
            } catch (Exception ex) {
                GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_CREATE_CACHE_CLUSTER", new Object[] { clusterAttrs, clusterEndpoint }));
                GuiUtil.prepareException(handlerContext, ex);
                return;
            }
            //add instances
            if (instanceRows != null && instanceRows.size() > 0) {
                String instanceEndpoint = GuiUtil.getSessionValue("REST_URL") + "/cache-instances/create-cache-instance";
                for (Map oneInstance : instanceRows) {
                    Map attrsMap = new HashMap();
                    attrsMap.put("name", oneInstance.get("name"));
                    attrsMap.put("cluster", clusterName);
                    // A port that is missing, non-numeric or not a String makes the parse throw
                    // and leaves port at 0. Only a positive value is sent, so "8080" is passed on,
                    // while "abc", "0" or "-1" leave the port key out of the request.
                    int port = 0;
                    try {
                        port = Integer.valueOf((String)oneInstance.get("port"));
                    } catch (Exception e) {}
                    if (port > 0) {
                        attrsMap.put("port", String.valueOf(port));
                    }
                    // External clusters describe each instance by agent address, agent port, and
                    // executable and config paths, read from executepath and configpath but sent
                    // as executefile and configfile. Otherwise the instance is placed on the row's
                    // node.
                    if(external){
                        attrsMap.put("agentip", oneInstance.get("agentip"));
                        attrsMap.put("agentport", oneInstance.get("agentport"));
                        attrsMap.put("executefile", oneInstance.get("executepath"));
                        attrsMap.put("configfile", oneInstance.get("configpath"));
                    }else{
                        attrsMap.put("node", oneInstance.get("node"));
                    }
                    try {
                        GuiUtil.getLogger().info(instanceEndpoint);
                        GuiUtil.getLogger().info(attrsMap.toString());
                        RestUtil.restRequest(instanceEndpoint, attrsMap, "post", null, false);
                    } catch (Exception ex) {
                        GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_CREATE_CACHE_INSTANCE", new Object[] { clusterName, instanceEndpoint, attrsMap }));
                        // A failed instance is reported but does not stop the loop, so later rows
                        // are still attempted and several exceptions can be prepared in one call.
                        GuiUtil.prepareException(handlerContext, ex);
                    }
                }
            }
        } else {
            String msg = "参数不合法";
            GuiUtil.getLogger().severe(msg);
            GuiUtil.prepareException(handlerContext, new IllegalArgumentException(msg));
        }
    }

    /**
     * Finds the cluster whose cache-instance-ref children include instanceName by fetching the
     * cluster list and then each cluster's reference list in turn; the first match sets
     * clusterName and ends the search. When no cluster matches, or a REST call throws, clusterName
     * is never set; the failure is only logged at info level, with the stack trace printed only
     * when FINE is loggable.
     */
    @Handler(id = "getClusterNameForCacheInstance",
             input = {
                 @HandlerInput(name = "instanceName", type = String.class, required = true),
                 @HandlerInput(name = "timeStamp", type = String.class, required = false)},
             output = {
                 @HandlerOutput(name = "clusterName", type = String.class)})
    /**
     * 获取缓存实例对应的缓存集群
     * @param handlerCtx
     */
    public static void getClusterNameForCacheInstance(HandlerContext handlerCtx) {
        String instanceName = (String)handlerCtx.getInputValue("instanceName");
        try {
            // Each cluster costs one extra REST call for its reference list, so lookup time grows
            // with the number of clusters.
            List<String> clusterList = new ArrayList<String>(RestUtil.getChildMap(GuiUtil.getSessionValue("REST_URL") + "/cache-clusters/cache-cluster").keySet());
            for (String oneCluster : clusterList) {
                // The cluster name is URL-encoded as UTF-8 because it becomes a path segment; a
                // space in a name, for example, is sent as a plus sign.
                List<String> serverRefs =
                    new ArrayList<String>(RestUtil.getChildMap(GuiUtil.getSessionValue("REST_URL") + "/cache-clusters/cache-cluster/" + URLEncoder.encode(oneCluster, "UTF-8") +
                                                               "/cache-instance-ref").keySet());
                if (serverRefs.contains(instanceName)) {
                    handlerCtx.setOutputValue("clusterName", oneCluster);
                    break;
                }
            }
        } catch (Exception ex) {
            GuiUtil.getLogger().info(GuiUtil.getCommonMessage("LOG_GET_CLUSTER_NAME_FOR_CACHE_INSTANCE"));
            if (GuiUtil.getLogger().isLoggable(Level.FINE))
                ex.printStackTrace();
        }
    }

    /**
     * Applies one action to each selected cluster row by posting to the cluster path plus the
     * action name. The exception is delete-cache-cluster, which first deletes the cluster's
     * instances and then sends DELETE to the cluster's own path. Start and stop outcomes are
     * written as audit events, and other actions write none. The first failing row raises an alert
     * and ends the loop, so the rows after it are not processed.
     */
    @Handler(id = "cacheClusterAction",
             input = {
                 @HandlerInput(name = "action", type = String.class, required = true),
                 @HandlerInput(name = "rows", type = List.class, required = true),
                 @HandlerInput(name = "extraInfo", type = HashMap.class, required = false)},
             output = {
                 @HandlerOutput(name = "selectedRows", type = List.class)})
    /**
     * 缓存集群操作
     * @param handlerCtx
     */
    public static void cacheClusterAction(HandlerContext handlerCtx) {
        String action = (String)handlerCtx.getInputValue("action");
        List<Map> rows = (List)handlerCtx.getInputValue("rows");
        String errorMsg = null;
        String endpoint;
        String prefix = GuiUtil.getSessionValue("REST_URL") + "/cache-clusters/cache-cluster/";
        // getSession(false) does not create a session; the saved Subject and user name read from
        // it are attached to every audit event below.
        HttpSession session = (HttpSession)handlerCtx.getFacesContext().getExternalContext().getSession(false);
        HttpServletRequest request = (HttpServletRequest)handlerCtx.getFacesContext().getExternalContext().getRequest();
        ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
        Operator operator = habitat.getService(Operator.class, new Annotation[0]);
        Subject clientSubject = (Subject)session.getAttribute("Saved_Subject");
        String userName = (String)session.getAttribute("userName");
        // Groups stay an empty string when no Subject was saved in the session.
        String groups = "";
        if (clientSubject != null) {
            groups = CommonUtil.getGroups(clientSubject);
        }
        for (Map oneRow : rows) {
            String clusterName = (String)oneRow.get("name");
            // The action text becomes the last path segment, and the start and stop checks below
            // match on that suffix. For row name c1 and action start-cache-cluster, the endpoint
            // ends in /cache-cluster/c1/start-cache-cluster.
            endpoint = prefix + clusterName + "/" + action;
            String method = "post";
            if (action.equals("delete-cache-cluster")) {
                //delete instances
                Map clusterInstanceMap = (Map)handlerCtx.getInputValue("extraInfo");
                // extraInfo maps each cluster name to the list of its instance names. Every listed
                // instance is deleted before the cluster, and the first instance that fails raises
                // an error alert and returns at once, leaving that cluster and all later rows
                // untouched.
                if (clusterInstanceMap != null && clusterInstanceMap.size() > 0) {
                    List<String> instanceNameList = (List<String>)clusterInstanceMap.get(clusterName);
                    for(String instanceName : instanceNameList){
                         errorMsg = deleteCacheInstance(instanceName);
                         if (errorMsg != null) {
                            GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), errorMsg);
                            return;
                        }
                    }
                }
                // The delete request targets the cluster resource itself with DELETE instead of an
                // action path.
                endpoint = prefix + clusterName;
                method = "delete";
            }
            try {
                GuiUtil.getLogger().info(endpoint);
                // Only an exception from restRequest counts as failure here; the returned map is
                // not inspected.
                RestUtil.restRequest(endpoint, null, method, handlerCtx, false);
            if (endpoint.endsWith("start-cache-cluster")) {
                operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.START_CACHE_CLUSTER_SUCCESS, clusterName + GuiUtil.getCommonMessage("operate.startCacheClusterSuccess")));
            } else if (endpoint.endsWith("stop-cache-cluster")) {
                operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.STOP_CACHE_CLUSTER_SUCCESS, clusterName + GuiUtil.getCommonMessage("operate.stopCacheClusterSuccess")));
            }
        }catch (Exception ex) {
            GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
            if (endpoint.endsWith("start-cache-cluster")) {
                operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.START_CACHE_CLUSTER_FAIL, clusterName + GuiUtil.getCommonMessage("operate.startCacheClusterFail")));
            } else if (endpoint.endsWith("stop-cache-cluster")) {
                operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.STOP_CACHE_CLUSTER_FAIL, clusterName + GuiUtil.getCommonMessage("operate.stopCacheClusterFail")));
            }
            // Leaving the loop here means at most one failure alert per call from this branch, and
            // later rows are skipped.
            break;
            }
        }
    }

    /**
     * 删除缓存实例
     * @param instanceName 缓存实例名称
     * @return 错误信息
     */
    private static String deleteCacheInstance(String instanceName) {
        // Returns null on success and an error text on failure, and callers use that text to stop
        // their loops.
        String endpoint;
        try {
             endpoint = GuiUtil.getSessionValue("REST_URL") + "/cache-instances/cache-instance/" + instanceName + "/delete-cache-instance";
             GuiUtil.getLogger().info(endpoint);
             RestUtil.restRequest(endpoint, null, "delete", null, false);
        } catch (Exception ex) {
             // The logged endpoint repeats the request URL with a trailing newline, and the text
             // null is passed as the second message argument.
             endpoint = GuiUtil.getSessionValue("REST_URL") + "/cache-instances/cache-instance/" + instanceName + "/delete-cache-instance\n";
             GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_DELETE_CACHE_INSTANCE",  new Object[] {endpoint, "null"}));
             // never null, so that a failure without a message is not taken for success
             return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        return null;
    }

    /**
     * Sets exists to false and also records a page error when TargetUtil does not report
     * clusterName as a cache cluster; otherwise exists is true and no error is added.
     */
    @Handler(id = "isCacheClusterName",
             input = {
                 @HandlerInput(name = "clusterName", type = String.class, required = true)},
             output = {
                 @HandlerOutput(name = "exists", type = Boolean.class)})
    /**
     * 判断指定集群名称是否存在
     * @param handlerCtx
     */
    public static void isCacheClusterName(HandlerContext handlerCtx) {
        String clusterName = (String)handlerCtx.getInputValue("clusterName");
        if (!TargetUtil.isCacheCluster(clusterName)) {
            GuiUtil.handleError(handlerCtx, GuiUtil.getMessage("msg.NoSuchCacheCluster"));
            handlerCtx.setOutputValue("exists", Boolean.valueOf(false));
        } else {
            handlerCtx.setOutputValue("exists", Boolean.valueOf(true));
        }
    }

    /**
     * Same check as isCacheClusterName but for a cache instance, using the msg.NoSuchInstance text
     * as the error.
     */
    @Handler(id = "isCacheInstanceName",
    input = {
        @HandlerInput(name = "instanceName", type = String.class, required = true)},
    output = {
        @HandlerOutput(name = "exists", type = Boolean.class)})
    /**
     * 判断指定实例名称是否存在
     * @param handlerCtx
     */
    public static void isCacheInstanceName(HandlerContext handlerCtx) {
        String instanceName = (String)handlerCtx.getInputValue("instanceName");
        if (!TargetUtil.isCacheInstance(instanceName)) {
         GuiUtil.handleError(handlerCtx, GuiUtil.getMessage("msg.NoSuchInstance"));
         handlerCtx.setOutputValue("exists", Boolean.valueOf(false));
        } else {
         handlerCtx.setOutputValue("exists", Boolean.valueOf(true));
        }
    }

    /**
     * 获取缓存集群列表
     * @param handlerCtx
     */
    @Handler(id = "listCacheClusters",
             input = {},
             output = {
                 @HandlerOutput(name = "clusters", type = java.util.List.class),
                 @HandlerOutput(name = "statusMap", type = java.util.Map.class),
                 @HandlerOutput(name = "listEmpty", type = Boolean.class)})
    public static void listCacheClusters(HandlerContext handlerCtx) {
        // All three outputs are set even after a failed request, so the page gets empty
        // collections rather than missing values.
        List clusters = new ArrayList();
        Map statusMap = new HashMap();
        String endpoint = GuiUtil.getSessionValue("REST_URL") + "/list-cache-clusters";
        try {
            Map responseMap = RestUtil.restRequest(endpoint, null, "GET", handlerCtx, false);
            // A response without a data map throws here and lands in the catch, leaving both
            // outputs empty.
            Map extraPropertiesMap = (Map)((Map)responseMap.get("data")).get("extraProperties");
            if (extraPropertiesMap != null) {
                List<Map> clusterList = (List)extraPropertiesMap.get("cacheClusterList");
                if (clusterList != null) {
                    // A blank first entry is added whenever the server returns a cluster list,
                    // even an empty one, so listEmpty is false in that case. For clusters a and b
                    // the list is "", a, b, while statusMap holds only a and b.
                    clusters.add("");
                    for (Map oneInstance : clusterList) {
                      clusters.add(oneInstance.get("name"));
                      statusMap.put(oneInstance.get("name"), oneInstance.get("status"));
                    }
                }
            }
        }catch (Exception ex) {
            // The second message argument is passed as null.
            GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_LIST_CACHE_CLUSTERS", new Object[] { endpoint, null }));
        }
        handlerCtx.setOutputValue("clusters", clusters);
        handlerCtx.setOutputValue("statusMap", statusMap);
        handlerCtx.setOutputValue("listEmpty", Boolean.valueOf(clusters.isEmpty()));
    }

    /**
     * 获取缓存实例列表
     * @param handlerCtx
     */
    @Handler(id = "listCacheInstances",
             input = {
                 @HandlerInput(name = "clusterName", type = String.class, required = false),
                 @HandlerInput(name = "optionKeys", type = java.util.List.class, required = false),
                 @HandlerInput(name = "optionValues", type = java.util.List.class, required = false),
                 @HandlerInput(name = "timeStamp", type = String.class, required = false)},
             output = {
                 @HandlerOutput(name = "instances", type = java.util.List.class),
                 @HandlerOutput(name = "statusMap", type = java.util.Map.class),
                 @HandlerOutput(name = "uptimeMap", type = java.util.Map.class),
                 @HandlerOutput(name = "listEmpty", type = Boolean.class)})
    public static void listCacheInstances(HandlerContext handlerCtx) {
        // Unlike listCacheClusters, no blank leading entry is added, so listEmpty is true when the
        // server returns no instances or the call fails.
        List instances = new ArrayList<Object>();
        Map statusMap = new HashMap();
        Map uptimeMap = new HashMap();

        List<String> keys = (List)handlerCtx.getInputValue("optionKeys");
        List values = (List)handlerCtx.getInputValue("optionValues");
        Map<String, Object> attrs = new HashMap<String, Object>();
        // The two optional lists are paired by index into the request attributes, so keys
        // clusterName and values c1 become the attribute clusterName mapped to c1. A repeated key
        // keeps its last value, and no attributes are added when either list is absent.
        if ((keys != null) && (values != null)) {
            for (int i = 0; i < keys.size(); i++)
                attrs.put(keys.get(i), values.get(i));
        }
        String endpoint = GuiUtil.getSessionValue("REST_URL") + "/list-cache-instances";
        try {
            Map responseMap = RestUtil.restRequest(endpoint, attrs, "GET", handlerCtx, false);
            Map extraPropertiesMap = (Map)((Map)responseMap.get("data")).get("extraProperties");
            if (extraPropertiesMap != null) {
                List<Map> instanceList = (List)extraPropertiesMap.get("cacheInstanceList");
                if (instanceList != null) {
                    // The two maps are keyed by instance name, so a duplicate name in the response
                    // keeps only its last status and uptime, while the name appears twice in
                    // instances.
                    for(Map oneInstance:instanceList){
                        instances.add(oneInstance.get("name"));
                        statusMap.put(oneInstance.get("name"), oneInstance.get("status"));
                        uptimeMap.put(oneInstance.get("name"), oneInstance.get("uptime"));
                    }
                }
            }
        } catch (Exception ex) {
            GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_LIST_CACHE_INSTANCES", new Object[] { endpoint, attrs }));
        }
        handlerCtx.setOutputValue("instances", instances);
        handlerCtx.setOutputValue("statusMap", statusMap);
        handlerCtx.setOutputValue("uptimeMap", uptimeMap);
        handlerCtx.setOutputValue("listEmpty", Boolean.valueOf(instances.isEmpty()));
    }

    /**
     * Sends the caller-given endpoint and method once per selected row, with only the row's name
     * as attribute. A success event is recorded only for an endpoint ending in
     * delete-cache-cluster whose response map is non-empty. A failure raises an alert and, for
     * such an endpoint, logs a failure event, but unlike cacheClusterAction the loop goes on with
     * the next row.
     */
    @Handler(id = "deleteCacheCluster",
             input = {
                 @HandlerInput(name = "selectedRows", type = List.class, required = true),
                 @HandlerInput(name = "endpoint", type = String.class),
                 @HandlerInput(name = "method", type = String.class)},
             output = {})
    /**
     * 删除缓存集群
     * @param handlerCtx
     */
    public static void deleteCacheCluster(HandlerContext handlerCtx) {
        List<Map> selectedRows = (List)handlerCtx.getInputValue("selectedRows");
        String endpoint = (String)handlerCtx.getInputValue("endpoint");
        String method = (String)handlerCtx.getInputValue("method");
        HttpSession session = (HttpSession)handlerCtx.getFacesContext().getExternalContext().getSession(false);
        HttpServletRequest request = (HttpServletRequest)handlerCtx.getFacesContext().getExternalContext().getRequest();
        ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
        Operator operator = habitat.getService(Operator.class, new Annotation[0]);
        Subject clientSubject = (Subject)session.getAttribute("Saved_Subject");
        String userName = (String)session.getAttribute("userName");
        String groups = "";
        if (clientSubject != null) {
            groups = CommonUtil.getGroups(clientSubject);
        }
        for (Map oneRow : selectedRows) {
            Map cacheCluster = new HashMap(1);
            cacheCluster.put("name", oneRow.get("name"));
            try {
                // The returned map's size decides whether the success event is written; an empty
                // map records nothing.
                Map map = RestUtil.restRequest(endpoint, cacheCluster, method, handlerCtx, false, true);
                if ((map.size() != 0) && (endpoint.endsWith("delete-cache-cluster")))
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.DELETE_CACHE_CLUSTER_SUCCESS, oneRow.get("name") + GuiUtil.getCommonMessage("operate.deleteCacheClusterSuccess")));
                // A URL-encoded alertDetail in the request map saying a running cluster cannot be
                // deleted triggers a localized warning alert built from the
                // cacheCluster.deleteRunning text.
                if ("Can+not+delete+a+running+cache+cluster%21".equals(FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("alertDetail")))
                    GuiUtil.prepareAlert("warning", GuiUtil.getMessage("port.Warning"), GuiUtil.getCommonMessage("cacheCluster.deleteRunning"));
            }catch (Exception ex) {
                GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
                if (endpoint.endsWith("delete-cache-cluster"))
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.DELETE_CACHE_CLUSTER_FAIL, oneRow.get("name") + GuiUtil.getCommonMessage("operate.deleteCacheClusterFail")));
            }
        }
    }

    /**
     * Deletes each row's instance through deleteCacheInstance and logs a success or failure audit
     * event per instance. The first failed delete logs its event, shows the error and returns, so
     * later rows are kept. An exception while logging a success event only raises an alert and
     * does not stop the loop, and any other exception goes to handleException.
     */
    @Handler(id = "deleteCacheClusterInstances",
             input = {
                 @HandlerInput(name = "rows", type = List.class, required = true),
                 @HandlerInput(name = "deleteEndpoint", type = String.class, required = true)},
             output = {})
    /**
     * 删除缓存实例
     * @param handlerCtx
     */
    public static void deleteCacheClusterInstances(HandlerContext handlerCtx) {
        try {
            List<Map> rows = (List) handlerCtx.getInputValue("rows");
            String deleteEndpoint = (String) handlerCtx.getInputValue("deleteEndpoint");
            HttpSession session = (HttpSession) handlerCtx.getFacesContext().getExternalContext().getSession(false);
            HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext().getRequest();
            ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
            Operator operator = habitat.getService(Operator.class, new Annotation[0]);
            Subject clientSubject = (Subject) session.getAttribute("Saved_Subject");
            String userName = (String) session.getAttribute("userName");
            String groups = "";
            if (clientSubject != null) {
                groups = CommonUtil.getGroups(clientSubject);
            }
            for (Map oneRow: rows) {
                String instanceName = (String) oneRow.get("name");
                 //delete instance
                 String errorMsg = deleteCacheInstance(instanceName);
                 if (errorMsg != null) {
                     operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.DELETE_CACHE_INSTANCE_FAIL,
                         instanceName + " " + GuiUtil.getCommonMessage("operate.deleteCacheInstanceFail")));
                     GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), errorMsg);
                     return;
                 }
                 try {
                     operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.DELETE_CACHE_INSTANCE_SUCCESS,
                        instanceName + " " + GuiUtil.getCommonMessage("operate.deleteCacheInstanceSuccess")));
                 } catch (Exception ex) {
                     GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
                 }
            }
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }


    /**
     * Applies the action to each instance row with GET on the instance path plus the action name,
     * or with DELETE on the bare instance path when the action is delete-cache-instance. Start and
     * stop results become audit events. The first failure raises an alert, logs a failure event
     * for start or stop, and ends the loop.
     */
    @Handler(id = "cacheInstanceAction",
        input = {
            @HandlerInput(name = "action", type = String.class, required = false),
            @HandlerInput(name = "rows", type = List.class, required = false)},
        output = {
            @HandlerOutput(name = "selectedRows", type = List.class)})
    /**
     * 缓存实例操作
     * @param handlerCtx
     */
    public static void cacheInstanceAction(HandlerContext handlerCtx) {
        String action = (String)handlerCtx.getInputValue("action");
        List<Map> rows = (List)handlerCtx.getInputValue("rows");
        String prefix = GuiUtil.getSessionValue("REST_URL") + "/cache-instances/cache-instance/";

        HttpSession session = (HttpSession)handlerCtx.getFacesContext().getExternalContext().getSession(false);
        HttpServletRequest request = (HttpServletRequest)handlerCtx.getFacesContext().getExternalContext().getRequest();
        ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
        Operator operator = habitat.getService(Operator.class, new Annotation[0]);
        Subject clientSubject = (Subject)session.getAttribute("Saved_Subject");
        String userName = (String)session.getAttribute("userName");
        String groups = "";
        if (clientSubject != null) {
            groups = CommonUtil.getGroups(clientSubject);
        }
        for (Map oneRow : rows) {
            String instanceName = (String)oneRow.get("name");
            // For instance i1 and action start-cache-instance, the endpoint ends in
            // /cache-instance/i1/start-cache-instance, which the suffix checks below match.
            String endpoint = prefix + instanceName +"/"+ action;
            String method = "GET";
            // Deletion here uses the bare instance path with DELETE, whereas deleteCacheInstance
            // calls the delete-cache-instance action path.
            if (action.equals("delete-cache-instance")) {
                endpoint = prefix + instanceName;
                method = "delete";
            }
            try {
                GuiUtil.getLogger().info(endpoint);
                RestUtil.restRequest(endpoint, null, method, handlerCtx, false);

                if (endpoint.endsWith("start-cache-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(),
                        EventType.START_CACHE_INSTANCE_SUCCESS, instanceName + GuiUtil.getCommonMessage("operate.startCacheInstanceSuccess")));
                } else if (endpoint.endsWith("stop-cache-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(),
                        EventType.STOP_CACHE_INSTANCE_SUCCESS, instanceName + GuiUtil.getCommonMessage("operate.stopCacheInstanceSuccess")));
                }
            } catch (Exception ex) {
                GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
                if (endpoint.endsWith("start-cache-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(),
                        EventType.START_CACHE_INSTANCE_FAIL, instanceName + GuiUtil.getCommonMessage("operate.startCacheInstanceFail")));
                } else if (endpoint.endsWith("stop-cache-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(),
                        EventType.STOP_CACHE_INSTANCE_FAIL, instanceName + GuiUtil.getCommonMessage("operate.stopCacheInstanceFail")));
                }
                break;
            }
        }
    }

    /**
     * Sends one request to the given endpoint with clusterName and cacheClusterName as attributes,
     * then logs an update success or failure event against clusterName. Both outcomes are always
     * audited; a failure also raises an error alert with the exception message.
     */
    @Handler(id = "cacheClusterLink",
    input = {
        @HandlerInput(name="endpoint", type=String.class),
        @HandlerInput(name="method", type=String.class),
        @HandlerInput(name="cacheClusterName", type=String.class),
        @HandlerInput(name="clusterName", type=String.class)})
    public static void cacheClusterLink(HandlerContext handlerCtx) {
        String endpoint = (String) handlerCtx.getInputValue("endpoint");
        String method = (String) handlerCtx.getInputValue("method");
        String balancerName = (String) handlerCtx.getInputValue("cacheClusterName");
        String cluster = (String) handlerCtx.getInputValue("clusterName");

        Map<String,Object> attrMap = new HashMap<String,Object>(2);
        attrMap.put("clusterName", cluster);
        attrMap.put("cacheClusterName", balancerName);

        HttpSession session = (HttpSession) handlerCtx.getFacesContext().getExternalContext().getSession(false);
        HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext().getRequest();
        ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
        Operator operator = habitat.getService(Operator.class, new Annotation[0]);

        Subject clientSubject = (Subject) session.getAttribute("Saved_Subject");
        String userName = (String) session.getAttribute("userName");

        String groups = "";
        if (clientSubject != null) {
            groups = CommonUtil.getGroups(clientSubject);
        }
        try {
            RestUtil.restRequest(endpoint, attrMap, method, handlerCtx, false, true);
            // The event text joins the cluster name, a colon and four spaces with the localized
            // message.
            operator.operate(new Event(userName, groups, request.getRemoteAddr(),
                EventType.UPDATE_CACHE_CLUSTER_SUCCESS, cluster + ":    " + GuiUtil.getCommonMessage("operate.updateCacheClusterSuccess")));

        } catch (Exception ex) {
            GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
            operator.operate(new Event(userName, groups, request.getRemoteAddr(),
                EventType.UPDATE_CACHE_CLUSTER_FAIL, cluster + ":    " + GuiUtil.getCommonMessage("operate.updateCacheClusterFail")));
        }
    }

    /**
     * Builds a name as clusterName, clusterType and a timestamp joined by hyphens, where the
     * timestamp is the current local time as 14 digits from year to second; for cluster c1 and
     * type t it is c1-t- followed by those digits. Two calls within the same second give the same
     * name, and an absent input appears as the text null.
     */
    @Handler(id = "generatorCacheInstanceName", 
        input = {
            @HandlerInput(name = "clusterName", type = String.class, required = false),
            @HandlerInput(name = "clusterType", type = String.class, required = false)}, 
        output = {
             @HandlerOutput(name="instanceName", type=String.class)
    })
    public static void generatorCacheInstanceName(HandlerContext ctx) {
        String clusterName = (String) ctx.getInputValue("clusterName");
        String clusterType = (String) ctx.getInputValue("clusterType");

        String instanceName = "";
        // A new SimpleDateFormat is made per call, so no instance of that non-thread-safe class is
        // shared between requests.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String suffix = sdf.format(new Date());
        instanceName = clusterName + "-" + clusterType + "-" + suffix;
        
        ctx.setOutputValue("instanceName", instanceName);
    }

}
