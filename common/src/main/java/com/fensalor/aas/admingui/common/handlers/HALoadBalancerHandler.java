/*
 * Backs the admin pages for high-availability load balancer clusters and their member instances:
 * creating a cluster, listing, starting, stopping and deleting instances and clusters, saving
 * target weights and checking names. Each handler reads its inputs from the JSFTemplating
 * HandlerContext, checks them and then calls the admin REST API, whose base address comes from the
 * session value REST_URL. No fields are kept between calls. Results go back as handler outputs,
 * and problems are reported through GuiUtil errors, alerts or prepared exceptions. Start, stop and
 * delete outcomes are also recorded as audit events through the Operator service. The private
 * helper that deletes one instance is shared by the instance-delete handler and by cluster
 * unregistration.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.glassfish.hk2.api.ServiceLocator;

public class HALoadBalancerHandler {
    /**
     * Creates a cluster in three steps: it validates all inputs, fills defaults, then calls REST.
     * Validation covers the cluster map, the selected balancer targets, the cluster name and each
     * instance row. It registers the cluster, then registers each instance row against it, then
     * creates each instance. Every validation failure returns before any request is sent. Later
     * failures are caught, logged and handed to prepareException.
     */
    @Handler(id = "createHALoadBalancerCluster",
        input = {
            @HandlerInput(name = "clusterInfos", type = Map.class, required = true),
            @HandlerInput(name = "targets", type = String.class, required = true),
            @HandlerInput(name = "instanceRows", type = List.class, required = true)})
    public static void createHALoadBalancerCluster(HandlerContext handlerContext){
        Map clusterInfos = (Map) handlerContext.getInputValue("clusterInfos");
        String lbTargets = (String) handlerContext.getInputValue("targets");
        // Each row is a map read for the keys name, agentIp, agentPort, configFile, executeFile
        // and master.
        List<Map> instanceRows = (List<Map>) handlerContext.getInputValue("instanceRows");         
        String type;
        String port;
        
        // A null or empty cluster map is refused with a prepared IllegalArgumentException instead
        // of a plain page error.
        if (clusterInfos == null || clusterInfos.size() == 0 ) {
            String msg = "参数不合法";
            GuiUtil.getLogger().severe(msg);
            GuiUtil.prepareException(handlerContext, new IllegalArgumentException(msg));
            return;
        }
       
        if(lbTargets.isEmpty()){
            GuiUtil.handleError(handlerContext, "负载均衡器不允许为空");
            return;
        }        
            // Each comma-separated target carries its type and port in the form name(type/port).
            // Both sets gather the distinct values so mixed selections can be refused.
            Set<String> ports = new HashSet<>();
            Set<String> types = new HashSet<>();
            for(String oneName : lbTargets.split(",")){
                // Worked example: for "lb1(typeA/8080)" the type is the text between "(" and "/",
                // which is "typeA", and the port is the text between "/" and ")", which is "8080".
                type = oneName.substring(oneName.indexOf("(")+1,oneName.indexOf("/"));
                port = oneName.substring(oneName.indexOf("/")+1,oneName.indexOf(")"));
                ports.add(port);
                types.add(type);
            }
            // All chosen targets must share one type and one port. Two targets on ports 80 and
            // 8080 give a set of size 2 and stop the handler.
            if(types.size()>1){
                GuiUtil.handleError(handlerContext, "所选的负载均衡器目标实例存在多种类型");
                return;
            }
            
            if(ports.size()>1){
                GuiUtil.handleError(handlerContext, "所选的负载均衡器目标实例端口不一致");
                return;
            }        
        
        String clusterName = (String) clusterInfos.get("name");
        
        if (!StringUtils.ok(clusterName)) {
            String msg = "无效的集群名称";
            GuiUtil.getLogger().severe(msg);
            GuiUtil.prepareException(handlerContext, new IllegalArgumentException(msg));
            return;
        }
        
        // A name that TargetUtil already knows as a cluster is refused before anything is posted.
        if (TargetUtil.isHALoadBalancerCluster(clusterName)){
            String msg = "集群名称已存在";
            GuiUtil.getLogger().severe(msg);
            GuiUtil.prepareException(handlerContext, new IllegalArgumentException(msg));
            return;
        }
        // Collects the distinct master values of the rows. The mode check below compares this set
        // with the cluster type.
        Set<String> clusterKind = new HashSet<>();
        if (instanceRows.size() > 0) {
            for (Map oneInstance : instanceRows) {
                // The if-body is empty on purpose: a row passes only when name, agentIp and
                // agentPort are all non-blank, and any other row ends the handler with an error.
                if (StringUtils.ok((String) oneInstance.get("name")) && StringUtils.ok((String) oneInstance.get("agentIp")) 
                        && StringUtils.ok((String) oneInstance.get("agentPort"))) {
                }else{
                    GuiUtil.handleError(handlerContext, "keepalived实例属性栏不能为空");
                    return;
                }
                // This check and the next one refuse a row that has exactly one of configFile and
                // executeFile. Rows with both or with neither pass.
                if(StringUtils.ok((String) oneInstance.get("configFile")) && !StringUtils.ok((String) oneInstance.get("executeFile"))){
                    GuiUtil.handleError(handlerContext, "配置文件路径与执行文件路径不能只填一项, 如已配置系统启动项(service命令启动), 可全不填");
                    return;
                }  
                if(!StringUtils.ok((String) oneInstance.get("configFile")) && StringUtils.ok((String) oneInstance.get("executeFile"))){
                    GuiUtil.handleError(handlerContext, "配置文件路径与执行文件路径不能只填一项, 如已配置系统启动项(service命令启动), 可全不填");
                    return;
                }  
                String master = (String) oneInstance.get("master");
                clusterKind.add(master);
            }
            // For type master_master, every row must carry the same master value, and there may be
            // at most two rows. Two rows that both carry the same value pass, and a third row is
            // refused.
            if (clusterInfos.get("type").equals("master_master")) {
                if(clusterKind.size() > 1){
                    GuiUtil.handleError(handlerContext, "所选的集群方案双主模式与实例类型不匹配");
                    return;
                }if(instanceRows.size() > 2){
                    GuiUtil.handleError(handlerContext, "所选的集群方案双主模式仅限于建立两个keepalived实例");
                    return;
                }
            }else{
                // Any other type needs exactly two distinct master values. One row, or rows that
                // all share a value, are refused. These mode checks run only when there is at
                // least one row.
                if(clusterKind.size() != 2){
                    GuiUtil.handleError(handlerContext, "所选的集群方案主备模式与实例类型不匹配");
                    return;
                }
            }
        }
        // Defaults are written into clusterInfos itself, so the puts below copy either the page
        // value or the default.
        populateParametersInternal(clusterInfos);
       
        Map clusterAttrs = new HashMap();
        clusterAttrs.put("name", clusterName);
        clusterAttrs.put("lbKind", (String) clusterInfos.get("lbKind"));
        clusterAttrs.put("type", (String) clusterInfos.get("type"));        
        clusterAttrs.put("virtualIp", (String) clusterInfos.get("virtualIp"));
        // In master_master mode a second virtual IP is required. This check is still before any
        // request. domainName is sent only in this mode.
        if(clusterInfos.get("type").equals("master_master")){
            if(!StringUtils.ok((String) clusterInfos.get("virtualIp2"))){
                GuiUtil.handleError(handlerContext, "双主模式请设置并填写两个虚拟ip");
                return;
            }
            clusterAttrs.put("virtualIp2", (String) clusterInfos.get("virtualIp2"));
            clusterAttrs.put("domainName", (String) clusterInfos.get("domainName"));
        }
        clusterAttrs.put("delayLoop", (String) clusterInfos.get("delayLoop"));
        clusterAttrs.put("advertInt", (String) clusterInfos.get("advertInt"));        
        clusterAttrs.put("lbAlgo", (String) clusterInfos.get("lbAlgo"));        
        clusterAttrs.put("persistenceTimeout", (String) clusterInfos.get("persistenceTimeout"));
        clusterAttrs.put("tcpCheck", (String) clusterInfos.get("tcpCheck"));
        clusterAttrs.put("connectTimeout", (String) clusterInfos.get("connectTimeout"));
        clusterAttrs.put("nbGetRetry", (String) clusterInfos.get("nbGetRetry"));
        clusterAttrs.put("delayBeforeRetry", (String) clusterInfos.get("delayBeforeRetry"));
        // The target list is forwarded exactly as the page sent it, commas included.
        clusterAttrs.put("targets", lbTargets);
        
        // Builds a comma-separated list of instance names. For rows "a" and "b" the builder holds
        // "a,b," and the substring cuts at the last comma to give "a,b". Every row already had a
        // non-blank name from the check above.
        String names = "";
        if (instanceRows.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map oneInstance : instanceRows) {
                String name = (String) oneInstance.get("name");
                if (StringUtils.ok(name)) {
                    names = builder.append(name).append(",").toString();
                }
            }    
            clusterAttrs.put("keepalivedInstances", names.substring(0, names.lastIndexOf(",")));
        }
        // The cluster is registered first, then every instance is registered against it, and only
        // then are the instances created. A failure partway leaves the earlier requests already
        // sent.
        String clusterEndpoint = GuiUtil.getSessionValue("REST_URL") + "/lbs/load-balancer-clusters/register-HALoadBalancer-cluster";
        // One try covers the cluster post and both instance loops. A failure in the cluster post
        // or in the creation loop skips everything after it.
        try {
            GuiUtil.getLogger().info(clusterEndpoint);
            RestUtil.restRequest(clusterEndpoint, clusterAttrs, "POST", null, false);
            if (instanceRows.size() > 0) {
                String registerEndpoint = GuiUtil.getSessionValue("REST_URL") + "/lbs/keepalived-instances/_register-HALoadBalancer-instance";
                String instanceEndpoint = GuiUtil.getSessionValue("REST_URL") + "/lbs/keepalived-instances/create-HALoadBalancer-instance";
                // Registration sends the agent address, and the file paths when present, for each
                // row before any instance is created.
                for (Map oneInstance : instanceRows) {
                    Map attrsMap = new HashMap();
                    attrsMap.put("name", oneInstance.get("name"));
                    attrsMap.put("cluster", clusterName);
                    attrsMap.put("master", oneInstance.get("master"));
                    attrsMap.put("agentIp", oneInstance.get("agentIp"));
                    attrsMap.put("agentPort", oneInstance.get("agentPort"));
                    // executeFile and configFile are sent only as a pair; a row with just one of
                    // them was refused above, before anything was posted.
                    if(StringUtils.ok((String) oneInstance.get("executeFile")) && StringUtils.ok((String) oneInstance.get("configFile"))){
                        attrsMap.put("executeFile", (String) oneInstance.get("executeFile"));
                        attrsMap.put("configFile", (String) oneInstance.get("configFile"));
                    }  
                    // A failed registration is logged with the instance endpoint and prepared as
                    // an exception, but the loop goes on. The creation loop below still runs for
                    // every row.
                    try {  
                        GuiUtil.getLogger().info(instanceEndpoint);
                        RestUtil.restRequest(registerEndpoint, attrsMap, "post", null, false);                   
                    } catch (Exception ex) {
                        GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_CREATE_HALOADBALANCER_INSTANCE", new Object[] {clusterName, instanceEndpoint, attrsMap }));
                        GuiUtil.prepareException(handlerContext, ex);
                    }
                }
                // Creation sends only name, cluster and master. It has no per-row catch, so the
                // first failure jumps to the outer catch and skips the remaining rows.
                for (Map oneInstance : instanceRows) {
                    Map attrsMap = new HashMap();
                    attrsMap.put("name", oneInstance.get("name"));
                    attrsMap.put("cluster", clusterName);
                    attrsMap.put("master", oneInstance.get("master"));
                    GuiUtil.getLogger().info(instanceEndpoint);
                    GuiUtil.getLogger().info(attrsMap.toString());
                    RestUtil.restRequest(instanceEndpoint, attrsMap, "post", null, false);
                   
                }
            }
        } catch (Exception ex) {
            // The log message receives the full attribute map and the cluster endpoint, even when
            // the failure came from the instance creation loop.
            GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_CREATE_HALOADBALANCER_CLUSTER", new Object[] {clusterAttrs, clusterEndpoint}));
            GuiUtil.prepareException(handlerContext, ex);
        }
    }
    
    /**
     * Fills blank or missing tuning values in place: delayLoop 6, advertInt 1, persistenceTimeout
     * 50, connectTimeout 3, nbGetRetry 3 and delayBeforeRetry 3. lbAlgo and tcpCheck get no
     * default. A page value of "10" for delayLoop is kept, while "" becomes "6".
     */
    private static void populateParametersInternal(Map clusterInfos) {
        if (!StringUtils.ok((String) clusterInfos.get("delayLoop"))) {
            clusterInfos.put("delayLoop", "6");
        }
        if (!StringUtils.ok((String) clusterInfos.get("advertInt"))) {
            clusterInfos.put("advertInt", "1");
        }        
        if (!StringUtils.ok((String) clusterInfos.get("persistenceTimeout"))) {
            clusterInfos.put("persistenceTimeout", "50");
        }        
        if (!StringUtils.ok((String) clusterInfos.get("connectTimeout"))) {
            clusterInfos.put("connectTimeout", "3");
        }
        if (!StringUtils.ok((String) clusterInfos.get("nbGetRetry"))) {
            clusterInfos.put("nbGetRetry", "3");
        }
        if (!StringUtils.ok((String) clusterInfos.get("delayBeforeRetry"))) {
            clusterInfos.put("delayBeforeRetry", "3");
        }
    }
    
    /**
     * Turns the selected rows of the balancer table into the comma-separated target string that
     * createHALoadBalancerCluster parses. It refuses the selection when the chosen rows differ in
     * port or type, and refuses an empty table outright.
     */
    @Handler(id = "handleTargets",
        input = {
            @HandlerInput(name = "rows", type = List.class, required = true),
            @HandlerInput(name = "clusterName", type = String.class)},
        output = {
            @HandlerOutput(name = "result", type = String.class)})
    public static void handleTargets(HandlerContext handlerCtx){
        List<Map> instanceRows = (List<Map>) handlerCtx.getInputValue("rows");  
        String clusterName = (String) handlerCtx.getInputValue("clusterName");
        List<String> list = new ArrayList<>();
        Set<String> listPort = new HashSet<>();
        Set<String> listType = new HashSet<>();
        if (instanceRows.size() > 0) {
            for (Map oneInstance : instanceRows) {
                Boolean selected = (Boolean) oneInstance.get("selected");
                String name = (String) oneInstance.get("name");
                String type = (String) oneInstance.get("type");
                // The cast needs the port value to be a Long at runtime. It is turned into text so
                // ports can be compared in a set.
                String port = Long.toString((long) oneInstance.get("port"));
                if (selected ) {
                   list.add(name);
                   listPort.add(port);
                   listType.add(type);
                }
            }
            // Zero selected rows also pass this test, and joining an empty list gives "" as the
            // result. Two rows with ports 80 and 81 give a port set of size 2 and produce the
            // error.
            if(listPort.size()<=1 && listType.size()<=1){                
                String res = list.stream().map(String::valueOf).collect(Collectors.joining(","));
                handlerCtx.setOutputValue("result", res ); 
            }else{
                GuiUtil.handleError(handlerCtx, "请核对所选的负载均衡器实例的端口或类型是否一致");
            }            
            
        } else {
            GuiUtil.handleError(handlerCtx, "负载均衡器实例不能为空");
        }
        
    
    }
    /**
     * Lists instance names and a name-to-status map from the REST list call. Option keys and
     * values are passed as query attributes.
     */
    @Handler(id = "listLoadBalancerInstances",
        input = {
            @HandlerInput(name = "optionKeys", type = List.class),
            @HandlerInput(name = "optionValues", type = List.class)},
        output = {
            @HandlerOutput(name = "instances", type = List.class),
            @HandlerOutput(name = "statusMap", type = Map.class),
            @HandlerOutput(name = "listEmpty", type = Boolean.class)})
    public static void listLoadBalancerInstances(HandlerContext handlerCtx) {
        List instances = new ArrayList();
        Map statusMap = new HashMap();

        List<String> keys = (List<String>) handlerCtx.getInputValue("optionKeys");
        List<String> values = (List<String>) handlerCtx.getInputValue("optionValues");

        Map<String, Object> attrs = new HashMap<>();
        // Keys and values are paired by position, so values needs at least as many entries as
        // keys. Filters are applied only when both lists are given.
        if (keys != null && values != null) {
            for (int i = 0; i < keys.size(); i++) {
                attrs.put(keys.get(i), values.get(i));
            }
        }
        String endpoint = GuiUtil.getSessionValue("REST_URL") + "/list-HALoadBalancer-instances";

        try {
            // The instances are read from data, then extraProperties, then
            // loadBalancerInstanceList. A missing extraProperties map or list leaves both outputs
            // empty.
            Map responseMap = RestUtil.restRequest(endpoint, attrs, "GET", handlerCtx, false);
            Map extraPropertiesMap = (Map) ((Map) responseMap.get("data")).get("extraProperties");
            if (extraPropertiesMap != null) {
                List< Map> instanceList = (List< Map>) extraPropertiesMap.get("loadBalancerInstanceList");
                if (instanceList != null) {
                    for (Map oneInstance : instanceList) {
                        instances.add(oneInstance.get("name"));
                        // statusMap is keyed by instance name, so a repeated name keeps the status
                        // of the last entry.
                        statusMap.put(oneInstance.get("name"), oneInstance.get("status"));
                    }
                }
            }
        } catch (Exception ex) {
            // A failure is only logged. Control still reaches the outputs below, so the page gets
            // empty collections and listEmpty set to true.
            GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_LIST_LOADBALANCER_INSTANCES", new Object[] { endpoint, attrs}));
        }
        
        handlerCtx.setOutputValue("instances", instances);
        handlerCtx.setOutputValue("statusMap", statusMap);
        handlerCtx.setOutputValue("listEmpty", instances.isEmpty());
    }
    
    /**
     * Splits a comma-separated name string into an array. For example, "a,b" gives {"a","b"} and
     * null gives an empty array.
     */
    @Handler(id = "changeLbTargetsNames",
        input = {
            @HandlerInput(name = "lbNames", type = String.class)},
        output = {
            @HandlerOutput(name = "result", type = String[].class)})
    public static void changeLbTargetsNames(HandlerContext handlerCtx){
        try {
            String lbNames = (String) handlerCtx.getInputValue("lbNames");
            handlerCtx.setOutputValue("result", (lbNames == null) ? new String[0] : lbNames.split(","));
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }
    
    
    /**
     * Deletes the instances in the given rows one at a time and records an audit event for each
     * outcome. A single status input applies to the whole batch.
     */
    @Handler(id = "deleteLoadBalancerInstances",
        input = {
            @HandlerInput(name = "rows", type = List.class, required = true),
            @HandlerInput(name = "clusterName", type = String.class),
            @HandlerInput(name = "status", type = String.class)})
    public static void deleteLoadBalancerInstances(HandlerContext handlerCtx) {
        try {
            List<Map> rows = (List<Map>) handlerCtx.getInputValue("rows");  
            String clusterName = (String) handlerCtx.getInputValue("clusterName");
            String status = (String) handlerCtx.getInputValue("status");
            HttpSession session = (HttpSession) handlerCtx.getFacesContext().getExternalContext().getSession(false);
            HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext().getRequest();
            ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
            Operator operator = habitat.getService(Operator.class);
            // groups stays empty when the session holds no saved subject. The audit events then
            // carry only the user name and remote address.
            Subject clientSubject = (Subject) session.getAttribute("Saved_Subject");
            String userName = (String) session.getAttribute("userName");
            String groups = "";
            if (clientSubject != null) {
                groups = CommonUtil.getGroups(clientSubject);
            }
            // A status of running, matched without regard to case, refuses the whole batch before
            // any delete is sent.
            if (StringUtils.ok(status) && status.equalsIgnoreCase("running")) {
                GuiUtil.handleError(handlerCtx, GuiUtil.getMessage("msg.disableDeleteLoadBalancerInstance"));
                return;
            }
            for(Map oneRow : rows){
                String instanceName = (String) oneRow.get("name");
                // The helper returns null on success and a message on failure. On the first
                // failure a fail event and an alert are issued and the handler stops, so rows
                // deleted before it stay deleted.
                String errorMsg = deleteLoadBalancerInstance(instanceName);
                if (errorMsg != null) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.DELETE_CACHE_INSTANCE_FAIL, instanceName + " " + GuiUtil.getCommonMessage("operate.deleteCacheInstanceFail")));
                    GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), errorMsg);
                    return;
                }  
                // A failure to record the success event only raises an alert. The instance is
                // already deleted, and the loop continues.
                try {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.DELETE_CACHE_INSTANCE_SUCCESS, instanceName + " " + GuiUtil.getCommonMessage("operate.deleteCacheInstanceSuccess")));
                } catch (Exception ex) {
                    GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
                }
            }
        return;
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }
    
    
    
    
    
    
    /**
     * Runs one action on each selected cluster. The action name is appended to the cluster path
     * and posted. The action unregister-HALoadBalancer-cluster is handled on its own: the
     * cluster's instances are deleted first, then the cluster itself.
     */
    @Handler(id = "loadBalancerClusterAction",
        input = {
            @HandlerInput(name = "action", type = String.class, required = true),
            @HandlerInput(name = "rows", type = List.class, required = true),
            @HandlerInput(name = "extraInfo", type = Map.class)})
    public static void loadBalancerClusterAction(HandlerContext handlerCtx) {
        String action = (String) handlerCtx.getInputValue("action");
        List<Map> rows = (List) handlerCtx.getInputValue("rows");
        String errorMsg = null;
        String clusterEndpoint = null;
        String endpoint = null;
        String prefix = GuiUtil.getSessionValue("REST_URL") + "/lbs/load-balancer-clusters/load-balancer-cluster/";
        HttpSession session = (HttpSession) handlerCtx.getFacesContext().getExternalContext().getSession(false);
        HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext().getRequest();
        ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
        Operator operator = habitat.getService(Operator.class);
        Subject clientSubject = (Subject) session.getAttribute("Saved_Subject");
        String userName = (String) session.getAttribute("userName");
        String groups = "";
        if (clientSubject != null) {
            groups = CommonUtil.getGroups(clientSubject);
        }
        for (Map oneRow : rows) {
            String clusterName = (String) oneRow.get("name");
            // For example, cluster "c1" with action "start-HALoadBalancer-cluster" gives prefix +
            // "c1/start-HALoadBalancer-cluster". The unregister branch builds its own endpoint and
            // does not use this one.
            endpoint = prefix + clusterName + "/" + action;
            String method = "post";
            if (action.equals("unregister-HALoadBalancer-cluster")) {
                // extraInfo maps each cluster name to the names of its instances. The first
                // instance that fails to delete raises an alert and ends the handler, which skips
                // the remaining clusters.
                Map clusterInstanceMap = (Map) handlerCtx.getInputValue("extraInfo");
                if(clusterInstanceMap != null && clusterInstanceMap.size() > 0){
                    List<String> instanceNameList = (List<String>) clusterInstanceMap.get(clusterName);
                    if (instanceNameList != null && instanceNameList.size() > 0){
                        for(String instanceName : instanceNameList){
                            errorMsg = deleteLoadBalancerInstance(instanceName);
                            if (errorMsg != null) {
                                GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), errorMsg);
                                return;
                            }
                        }
                        
                    }
                        // The cluster DELETE is sent only when extraInfo is non-empty. This branch
                        // has no catch, so an exception from this request leaves the handler.
                        clusterEndpoint = GuiUtil.getSessionValue("REST_URL") + "/lbs/load-balancer-clusters/load-balancer-cluster/" + clusterName;
                        RestUtil.restRequest(clusterEndpoint, null, "delete", handlerCtx, false);                        
                    }                                
             } else {
                Map<String, Object> attrs = new HashMap<String, Object>();
                attrs.put("name", clusterName);
                GuiUtil.getLogger().info(endpoint);
                try {
                    RestUtil.restRequest(endpoint, attrs, method, handlerCtx, false);
                    // Audit events are recorded only for the start and stop actions, matched by
                    // the endpoint's ending. Other actions succeed or fail without an event.
                    if (endpoint.endsWith("start-HALoadBalancer-cluster")) {
                        operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.START_LOADBALANCER_CLUSTER_SUCCESS, clusterName + GuiUtil.getCommonMessage("operate.startHALoadBalancerClusterSuccess")));
                    } else if (endpoint.endsWith("stop-HALoadBalancer-cluster")) {
                        operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.STOP_LOADBALANCER_CLUSTER_SUCCESS, clusterName + GuiUtil.getCommonMessage("operate.stopHALoadBalancerClusterSuccess")));
                    }
                } catch (Exception ex) {
                    GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
                    if (endpoint.endsWith("start-HALoadBalancer-cluster")) {
                        operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.START_LOADBALANCER_CLUSTER_FAIL, clusterName + GuiUtil.getCommonMessage("operate.startHALoadBalancerClusterFail")));
                    } else if (endpoint.endsWith("stop-HALoadBalancer-cluster")) {
                        operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.STOP_LOADBALANCER_CLUSTER_FAIL, clusterName + GuiUtil.getCommonMessage("operate.stopHALoadBalancerClusterFail")));
                    }
                    // The first failure stops the loop over the remaining clusters.
                    return;
                }
            }
        }
    }
    
    /**
     * Posts each row's weight to its load balancer. A failed row is logged and alerted, and the loop
     * goes on to the next one.
     */
    @Handler(id = "saveTargetWeight",
        input = {
            @HandlerInput(name = "rows", type = List.class, required = true),
            @HandlerInput(name = "clusterName", type = String.class, required = true)})
    public static void saveTargetWeight(HandlerContext handlerCtx){
        // Each row supplies name and weight. The weight is passed through unchanged, and the
        // cluster name and a fixed action of saveWeight go with every row.
        List<Map> rows = (List) handlerCtx.getInputValue("rows");
        String clusterName = (String) handlerCtx.getInputValue("clusterName");
        Map attrsMap;
        String endpoint;
        List<String> list = new ArrayList();
        String prefix = GuiUtil.getSessionValue("REST_URL") + "/lbs/load-balancers/load-balancer/";
        
        for(Map oneRow : rows){
            String instanceName = (String) oneRow.get("name");
            attrsMap = new HashMap();
            attrsMap.put("name", instanceName);
            attrsMap.put("weight", oneRow.get("weight"));
            attrsMap.put("loadBalancerClusterName", clusterName);
            attrsMap.put("action", "saveWeight");
            // For example, instance "b1" posts to prefix + "b1/update-balancer". The same prefix
            // and name are what the failure log records.
            endpoint = prefix + instanceName + "/update-balancer";
            try{
                RestUtil.restRequest(endpoint, attrsMap, "post", null, false);
            } catch(Exception ex) {
                GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_SAVE_TARGET_WEIGHT_ERROR", new Object[] {prefix + instanceName, attrsMap}));
                GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
            }
        }
    
    }
    
    
    /**
     * Runs one action on each selected instance. Actions other than delete are sent as GET to the
     * instance path followed by the action. Start and stop outcomes are recorded as audit events,
     * and the first failure ends the loop.
     */
    @Handler(id = "loadBalancerInstanceAction",
        input = {
            @HandlerInput(name = "action", type = String.class, required = true),
            @HandlerInput(name = "rows", type = List.class, required = true)})
    public static void loadBalancerInstanceAction(HandlerContext handlerCtx) {
        String action = (String) handlerCtx.getInputValue("action");
        List<Map> rows = (List) handlerCtx.getInputValue("rows");
        String endpoint = null;
        String prefix = GuiUtil.getSessionValue("REST_URL") + "/lbs/keepalived-instances/keepalived-instance/";
        HttpSession session = (HttpSession) handlerCtx.getFacesContext().getExternalContext().getSession(false);
        HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext().getRequest();
        ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
        Operator operator = habitat.getService(Operator.class);
        Subject clientSubject = (Subject) session.getAttribute("Saved_Subject");
        String userName = (String) session.getAttribute("userName");
        String groups = "";
        if (clientSubject != null) {
            groups = CommonUtil.getGroups(clientSubject);
        }
        for (Map oneRow : rows) {
            String instanceName = (String) oneRow.get("name");
            endpoint = prefix + instanceName + "/" + action;
            String method = "GET";
            // This action is not appended to the path. The DELETE goes to the instance path
            // itself.
            if (action.equals("delete-loadBalancer-instance")) {
                endpoint = prefix + instanceName;
                method = "delete";
            }
            try {
                Map<String, Object> attrs = new HashMap<String, Object>();
                attrs.put("name", instanceName);
                GuiUtil.getLogger().info(endpoint);
                RestUtil.restRequest(endpoint, attrs, method, handlerCtx, false);
                if (endpoint.endsWith("start-HALoadBalancer-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.START_CACHE_INSTANCE_SUCCESS, instanceName + GuiUtil.getCommonMessage("operate.startCacheInstanceSuccess")));
                } else if (endpoint.endsWith("stop-HALoadBalancer-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.STOP_CACHE_INSTANCE_SUCCESS, instanceName + GuiUtil.getCommonMessage("operate.stopCacheInstanceSuccess")));
                }
            } catch (Exception ex) {
                GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
                if (endpoint.endsWith("start-HALoadBalancer-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.START_CACHE_INSTANCE_FAIL, instanceName + GuiUtil.getCommonMessage("operate.startCacheInstanceFail")));
                } else if (endpoint.endsWith("stop-HALoadBalancer-instance")) {
                    operator.operate(new Event(userName, groups, request.getRemoteAddr(), EventType.STOP_CACHE_INSTANCE_FAIL, instanceName + GuiUtil.getCommonMessage("operate.stopCacheInstanceFail")));
                }
                return;
            }
        }
    }
    
    /**
     * Copies the name, type, version and status of each input row into a new map with selected set
     * to false, so every table row starts unchecked. A null input gives an empty list.
     */
    @Handler(id = "getInstanceTableInfo",
        input = {
            @HandlerInput(name = "insList", type = List.class)},
        output = {
            @HandlerOutput(name = "result", type = List.class)})
    public static void getInstanceTableInfo(HandlerContext handlerCtx) {
        List<Map> rows = (List<Map>) handlerCtx.getInputValue("insList");
        List<Map> result = new ArrayList<>();
        if(rows == null){
           handlerCtx.setOutputValue("result", result); 
           return;
        }
        for(Map oneRow : rows){
            Map one = new HashMap();
            one.put("selected", false);
            one.put("name", oneRow.get("name"));
            one.put("type", oneRow.get("type"));
            one.put("version", oneRow.get("version"));
            one.put("status", oneRow.get("status"));
            result.add(one);
        }
        handlerCtx.setOutputValue("result", result);
    }

    /**
     * Sends a DELETE for one instance. It returns null on success and a non-null message on
     * failure, which is the contract both delete handlers test for.
     */
    private static String deleteLoadBalancerInstance(String instanceName) {
        try {
            String endpoint = GuiUtil.getSessionValue("REST_URL") + "/lbs/keepalived-instances/keepalived-instance/" + instanceName + "/delete-HALoadBalancer-instance";
            GuiUtil.getLogger().info(endpoint);
            Map attrsMap = new HashMap();
            attrsMap.put("name", instanceName);
            RestUtil.restRequest(endpoint, attrsMap, "delete", null, false);
            return null;
        } catch (Exception ex) {
            String endpoint = GuiUtil.getSessionValue("REST_URL") + "/lbs/keepalived-instances/keepalived-instance/" + instanceName + "/delete-HALoadBalancer-instance\n";
            // The logged endpoint ends with a newline, and the second message argument is the
            // literal text "null".
            GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_DELETE_HALOADBALANCER_INSTANCE", new Object[]{endpoint, "null"}));
            // never null, so that a failure without a message is not taken for success
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
    }

    /**
     * Sets exists from TargetUtil. When the name is unknown, a page error is also raised before
     * exists is set to false.
     */
    @Handler(id = "isHALoadBalancerInstanceName",
        input = {
            @HandlerInput(name = "instanceName", type = String.class, required = true)},
        output = {
            @HandlerOutput(name = "exists", type = Boolean.class)})
    public static void isHALoadBalancerInstanceName(HandlerContext handlerCtx) {
        if (!TargetUtil.isHALoadBalancerInstance((String) handlerCtx.getInputValue("instanceName"))) {
            GuiUtil.handleError(handlerCtx, GuiUtil.getMessage("msg.NoSuchInstance"));
            handlerCtx.setOutputValue("exists", false);
        } else {
            handlerCtx.setOutputValue("exists", true);
        }
    }

    /**
     * Works the same way for cluster names, with its own not-found message.
     */
    @Handler(id = "isHALoadBalancerClusterName",
        input = {
            @HandlerInput(name = "clusterName", type = String.class, required = true)},
        output = {
            @HandlerOutput(name = "exists", type = Boolean.class)})
    public static void isHALoadBalancerClusterName(HandlerContext handlerCtx) {
        if (!TargetUtil.isHALoadBalancerCluster((String) handlerCtx.getInputValue("clusterName"))) {
            GuiUtil.handleError(handlerCtx, GuiUtil.getMessage("msg.NoSuchCacheCluster"));
            handlerCtx.setOutputValue("exists", false);
        } else {
            handlerCtx.setOutputValue("exists", true);
        }
    }

    /**
     * Finds the cluster whose instance references include the given name. It makes one REST call
     * to list clusters, then one more per cluster until a match is found.
     */
    @Handler(id = "getClusterNameForHALoadBalancerInstance",
        input = {
            @HandlerInput(name = "instanceName", type = String.class, required = true)},
        output = {
            @HandlerOutput(name = "clusterName", type = String.class)})
    public static void getClusterNameForHALoadBalancerInstance(HandlerContext handlerCtx) {
        String instanceName = (String) handlerCtx.getInputValue("instanceName");
        try {
            List<String> clusterList = new ArrayList<String>(RestUtil.getChildMap(GuiUtil.getSessionValue("REST_URL") + "/lbs/load-balancer-clusters/load-balancer-cluster").keySet());
            for (String oneCluster : clusterList) {
                // The cluster name is URL-encoded as a path segment. The instance name is compared
                // as given against the reference keys.
                List<String> serverRefs = new ArrayList<String>(RestUtil.getChildMap(
                        GuiUtil.getSessionValue("REST_URL") + "/lbs/load-balancer-clusters/load-balancer-cluster/" + URLEncoder.encode(oneCluster, "UTF-8") + "/loadBalancer-instance-ref").keySet());
                // The first matching cluster wins and stops the search. When none matches,
                // clusterName is never set as an output.
                if (serverRefs.contains(instanceName)) {
                    handlerCtx.setOutputValue("clusterName", oneCluster);
                    break;
                }
            }
        } catch (Exception ex) {
            // A failure is logged at info level, and the stack trace is printed only when FINE
            // logging is enabled. No error reaches the page.
            GuiUtil.getLogger().info(GuiUtil.getCommonMessage("LOG_GET_CLUSTERNAME_FOR_HALOADBALANCER_INSTANCE"));
            if(GuiUtil.getLogger().isLoggable(Level.FINE)){
                ex.printStackTrace();
            }
        }
    }
}
