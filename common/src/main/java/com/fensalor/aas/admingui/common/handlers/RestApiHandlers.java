/*
 * Provides JSF-templating handlers that let admin console pages read, create, update and delete
 * server configuration through REST calls made by RestUtil, plus small helpers for pool-name
 * lists, URL segments, a session CSRF token and a captcha flag. Each handler reads its inputs from
 * the HandlerContext, calls RestUtil and writes its results back as named outputs that the page
 * then uses. createEntity, restRequest, updateEntity, deleteCascade and deleteConfigCascade also
 * read the user name and saved role from the HTTP session and derive an ActionReport exit code
 * from the response's "data" map. They then pick an Event by matching substrings of the endpoint
 * and hand it to the Operator service for the operation log. The class has no mutable static
 * fields, so handlers share state only through session attributes and the maps passed in by the
 * page.
 */
package com.fensalor.aas.admingui.common.handlers;

import com.fensalor.aas.admingui.common.security.operate.Event;
import com.fensalor.aas.admingui.common.security.operate.EventType;
import com.fensalor.aas.admingui.common.security.operate.Operator;
import com.fensalor.aas.admingui.common.util.GuiUtil;
import com.fensalor.aas.admingui.common.util.RestResponse;
import com.fensalor.aas.admingui.common.util.RestUtil;
import com.fensalor.aas.api.ActionReport;
import com.sun.enterprise.security.SecurityServicesUtil;
import com.sun.enterprise.util.StringUtils;
import com.sun.jsftemplating.annotation.Handler;
import com.sun.jsftemplating.annotation.HandlerInput;
import com.sun.jsftemplating.annotation.HandlerOutput;
import com.sun.jsftemplating.layout.descriptors.handler.HandlerContext;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.glassfish.hk2.api.ServiceLocator;

public class RestApiHandlers {

    /**
     * Session attribute key from which the user's role is read for operation-log events. When the
     * attribute is absent, each handler substitutes an empty string, so the Event never receives a
     * null role.
     */
    private static final String SAVED_ROLE = "Saved_Role";

    /*
     * this method will get the default values
     */
    @Handler(id = "getDefaultValues",
    	input = {
    	@HandlerInput(name = "endpoint", type = String.class, required = true),
    	@HandlerInput(name = "orig", type = Map.class, required = false)},
            output = {
        @HandlerOutput(name = "valueMap", type = Map.class)
    })
    public static void getDefaultValues(HandlerContext handlerCtx) {
        // Any failure, including one thrown while building the default map, goes to
        // GuiUtil.handleException and leaves the valueMap output unset.
        try {
            String endpoint = (String) handlerCtx.getInputValue("endpoint");
            Map<String, String> orig = (Map<String, String>) handlerCtx.getInputValue("orig");
            // Builds the full default map for the endpoint. When orig is supplied, only its own
            // keys are consulted below, so defaults for attributes that orig lacks are never added
            // to the result.
            Map<String, String> defaultValues = RestUtil.buildDefaultValueMap(endpoint);

            if (orig == null) {
                // With no orig map, the freshly built default map itself becomes the output.
                handlerCtx.setOutputValue("valueMap", defaultValues);
            } else {
                // Overwrites orig in place while walking its keys. A key that has a default takes
                // it, a deploymentOrder key with no default takes "100", and every other key keeps
                // its current value. For example, orig {name=a, deploymentOrder=5} with an empty
                // default map yields {name=a, deploymentOrder=100}. Only existing keys are
                // replaced, so the map's key set does not change during iteration.
                for (String origKey : orig.keySet()) {
                    String defaultV = defaultValues.get(origKey);
                    if (defaultV != null) {
                        orig.put(origKey, defaultV);
                    } else if (origKey.equals("deploymentOrder")) {
                        orig.put(origKey, "100");
                    }
                }

                // The caller's own map object is returned, so the page sees the reset values both
                // through this output and through the map it passed in.
                handlerCtx.setOutputValue("valueMap", orig);
            }
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }

    /*
     * this method will parse the disabled methods string 
     * into the disabled flags of the valueMap if getDefault is true,
     * otherwise it discards the flags of valueMap and resets the disabled methods string from them.
     */
    @Handler(id = "changeDisabledMethods",
        input = {
        @HandlerInput(name = "getDefault", type = String.class, required = true),
        @HandlerInput(name = "valueMap", type = HashMap.class, required = true)})
    public static void changeDisabledMethods(HandlerContext handlerCtx) {
    	// Works on the caller's valueMap directly and declares no output; the page reads the
    	// changed entries from that same map afterwards. Both directions share the
    	// disabledHttpMethods entry, a colon-separated list such as "TRACE:PUT".
    	try {
    		HashMap<String, String> valueMap = (HashMap<String, String>) handlerCtx.getInputValue("valueMap");
    		// get the disabledHttpMethods string from valueMap
    		String methods = valueMap.get("disabledHttpMethods");
    		// if getDefault is true, then get the corresponding disabled states for methods.
    		if ("true".equals(handlerCtx.getInputValue("getDefault"))) {
    			// traceDisabled is derived from traceEnabled, not from the methods string. It
    			// becomes "true" only when traceEnabled is exactly "false", so a missing
    			// traceEnabled entry gives traceDisabled "false".
    			valueMap.put("traceDisabled", String.valueOf("false".equals(valueMap.get("traceEnabled"))));
    			// The remaining four flags test for a substring of the stored list. With
    			// "HEAD:PUT", headDisabled and putDisabled become "true", and optionsDisabled and
    			// deleteDisabled become "false".
    			valueMap.put("optionsDisabled", String.valueOf(methods.contains("OPTIONS")));
    			valueMap.put("headDisabled", String.valueOf(methods.contains("HEAD")));
    			valueMap.put("putDisabled", String.valueOf(methods.contains("PUT")));
    			valueMap.put("deleteDisabled", String.valueOf(methods.contains("DELETE")));
    		} else {
    			// Otherwise, convert the disabled flags to the methods string,
    			// discard the disabled state fields in valueMap.
    			StringBuffer sb = new StringBuffer();
    			// Boolean.valueOf treats a missing value, or any text other than "true" in any
    			// letter case, as false, so an absent flag adds nothing to the rebuilt list.
    			if (Boolean.valueOf(valueMap.get("traceDisabled"))) {
    				sb.append("TRACE:");
    			}
    			// Each flag is removed as soon as it has been read. After the save direction has
    			// run, only disabledHttpMethods and traceEnabled describe the methods in valueMap.
    			// The fixed append order TRACE, OPTIONS, HEAD, PUT, DELETE decides the order of
    			// the rebuilt list.
    			valueMap.remove("traceDisabled");
    			if (Boolean.valueOf(valueMap.get("optionsDisabled"))) {
    				sb.append("OPTIONS:");
    			}
				valueMap.remove("optionsDisabled");
				if (Boolean.valueOf(valueMap.get("headDisabled"))) {
					sb.append("HEAD:");
				}
				valueMap.remove("headDisabled");
				if (Boolean.valueOf(valueMap.get("putDisabled"))) {
					sb.append("PUT:");
				}
				valueMap.remove("putDisabled");
				if (Boolean.valueOf(valueMap.get("deleteDisabled"))) {
					sb.append("DELETE:");
				}
				valueMap.remove("deleteDisabled");
				// Drops the trailing colon left by the last append. With traceDisabled and
				// putDisabled set, the buffer "TRACE:PUT:" becomes "TRACE:PUT". With no flags set,
				// the buffer is empty and the result is the empty string.
				methods = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
				valueMap.put("disabledHttpMethods", methods);
				// traceEnabled is written back as the inverse of whether TRACE ended up in the
				// list, so the two entries agree when the getDefault direction reads them on the
				// next load.
				valueMap.put("traceEnabled", String.valueOf(!methods.contains("TRACE")));
    		}
    	} catch (Exception ex) {
    		GuiUtil.handleException(handlerCtx, ex);
    	} 	
    }
    
    /*
     * this handler will retrieve the attributes from the resource by sending a rest 'get' request to the endpoint specified. 
     * key: the key used to retrieve the attributes
     * currentMap: values that are put over the retrieved attributes
     * endpoint: the rest 'get' call to retrieve the attributes of a target entity
     */
    @Handler(id = "getEntityAttrs",
        input = {
        @HandlerInput(name = "key", type = String.class, required = true),
        @HandlerInput(name = "currentMap", type = Map.class, required = false),
        @HandlerInput(name = "endpoint", type = String.class, required = true)},
        output = {
        @HandlerOutput(name = "valueMap", type = Map.class)
    })
    public static void getEntityAttrs(HandlerContext handlerCtx) {
        // The inputs are read outside the try block, so only the REST call and the merge are
        // guarded by the catch.
        String key = (String) handlerCtx.getInputValue("key");
        String endpoint = (String) handlerCtx.getInputValue("endpoint");
        Map<String, Object> currentMap = (Map<String, Object>) handlerCtx.getInputValue("currentMap");
        // Starts as an empty map so that, if RestUtil.getEntityAttrs throws, the output is still
        // an empty map rather than null.
        Map<String, Object> valueMap = new HashMap();
        try {
            valueMap = RestUtil.getEntityAttrs(endpoint, key);
            // values already in currentMap take precedence over the retrieved ones
            if(currentMap != null) {
                // putAll lets every currentMap entry replace the retrieved value with the same
                // key. For example, retrieved {port=8080, enabled=true} with currentMap
                // {port=9090} gives {port=9090, enabled=true}.
                valueMap.putAll(currentMap);
            }
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
        // The output is set on both paths, after any error has already been handed to
        // GuiUtil.handleException, so the page always gets a map.
        handlerCtx.setOutputValue("valueMap", valueMap);
    }
    
    @Handler(id = "checkIfEndPointExist",
            input = {
                @HandlerInput(name = "endpoint", type = String.class, required = true)
            },
            output = {
                @HandlerOutput(name = "exists", type = Boolean.class)
            })
    public static void checkIfEndPointExist(HandlerContext handlerCtx) {
        // Defaults to false, which is also the answer whenever the GET throws.
        boolean result = false;
        RestResponse response = null;
        try {
            response = RestUtil.get((String) handlerCtx.getInputValue("endpoint"));
            // Existence is judged only by RestResponse.isSuccess, so any non-success response, not
            // just a missing resource, reports false.
            result = response.isSuccess();
        } catch (Exception ex) {
            // A failure is logged at INFO only. The stack trace goes to standard error when FINE
            // logging is enabled, and no error message reaches the page.
            GuiUtil.getLogger().info("checkIfEnpointExist failed.");
            if (GuiUtil.getLogger().isLoggable(Level.FINE)) {
                ex.printStackTrace();
            }
        } finally {
        	// Closes the response on every path. response stays null when the GET itself threw,
        	// which is why it is checked first.
        	if (response != null) {
        		response.close();
        	}
        }

        handlerCtx.setOutputValue("exists", result);
    }

    @Handler(id = "checkIfEndPointExistByUtil",
            input = {
                @HandlerInput(name = "endpoint", type = String.class, required = true)
            },
            output = {
                @HandlerOutput(name = "exists", type = Boolean.class)
            })
    public static void checkIfEndPointExistByUtil(HandlerContext handlerCtx) {
        // Same flow as checkIfEndPointExist, except that a fixed checkByUtil=1 parameter is added
        // with a leading "?". The endpoint passed in is therefore expected to carry no query
        // string of its own.
        boolean result = false;
        RestResponse response = null;
        try {
            // For example, "clusters/cluster/c1" is requested as
            // "clusters/cluster/c1?checkByUtil=1".
            response = RestUtil.get((String) handlerCtx.getInputValue("endpoint") + "?checkByUtil=1");
            result = response.isSuccess();
        } catch (Exception ex) {
            GuiUtil.getLogger().info("checkIfEndPointExistByUtil failed.");
            if (GuiUtil.getLogger().isLoggable(Level.FINE)) {
                ex.printStackTrace();
            }
        } finally {
        	if (response != null) {
        		response.close();
        	}
        }

        handlerCtx.setOutputValue("exists", result);
    }

    /*
     * Create a new resource by sending a rest 'post' request to the endpoint specified.
     * endpoint: the rest 'post' call to create an entity
     * attrs: the payload of the request
     * skipAttrs: a list of attribute name that will not be passed to the request
     * throwException: if true, when request fails, an exception will be thrown. if false, no exception will be thrown
     * resName: the primary key of the resource
     * onlyUseAttrs: a list of attribute name that will be passed to the request
     */
    @Handler(id = "createEntity",
        input = {
        @HandlerInput(name = "attrs", type = Map.class, required=false),
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "skipAttrs", type = List.class),
        @HandlerInput(name = "onlyUseAttrs", type = List.class),
        @HandlerInput(name = "convertToFalse", type = List.class),
        @HandlerInput(name = "throwException", type = boolean.class, defaultValue="true"),
        @HandlerInput(name = "resName", type = String.class),
        @HandlerInput(name = "target", type = String.class, required = false),
        @HandlerInput(name = "id", type = String.class, required = false) },
        output = {
        @HandlerOutput(name = "result", type = String.class)
    })
    public static void createEntity(HandlerContext handlerCtx) {
    	// getSession(false) never creates a session, so this handler relies on the admin session
    	// already existing. The user name, the role and the request's remote address are used only
    	// to build the operation-log Event.
    	HttpSession session = (HttpSession)(handlerCtx.getFacesContext().getExternalContext().getSession(false));
		HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext()
				.getRequest();
		String userName = (String) session.getAttribute("userName");
		String roleName = (String) session.getAttribute(SAVED_ROLE);
		// The Operator that records operation-log events is looked up from the security services'
		// HK2 ServiceLocator on every call.
		ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
		Operator operator = habitat.getService(Operator.class);
		if (roleName == null) {
			roleName = "";
		}
		// A null attrs input becomes an empty map. The create request and the attrs.get calls in
		// the log labels below then see no entries instead of failing.
		Map<String, Object> attrs = (Map<String, Object>) handlerCtx.getInputValue("attrs");
        if (attrs == null) {
            attrs = new HashMap();
        }
		// name, jndiName and id are each wrapped in a one-element array because
		// GuiUtil.getCommonMessage takes its message arguments as an Object array. The single
		// element is null when the attribute is absent, and the branches below test exactly that
		// to choose a label.
		Object[] name = {attrs.get("name")};
		Object[] jndiName = {attrs.get("jndiName")};
		Object[] id = {attrs.get("id")};
        
    	String endpoint = (String) handlerCtx.getInputValue("endpoint");
    	// skipAttrs, onlyUseAttrs and convertToFalse are passed unchanged to
    	// RestUtil.sendCreateRequest, which builds and posts the payload from attrs.
    	RestResponse response = RestUtil.sendCreateRequest(endpoint, attrs, (List<String>) handlerCtx.getInputValue("skipAttrs"),
				(List<String>) handlerCtx.getInputValue("onlyUseAttrs"),(List<String>) handlerCtx.getInputValue("convertToFalse"));
		
		// throwException is declared as boolean with a default of "true", so it is unboxed here
		// without a null check.
		boolean throwException = ((Boolean) handlerCtx.getInputValue("throwException")).booleanValue();
		// Response parsing and any message for the user happen here, before the log entry. If this
		// call throws, no operation-log event is recorded and the result output is not set.
		RestUtil.parseResponse(response, handlerCtx, endpoint, attrs, false, throwException);

		// Starts at FAILURE and moves off it only when the response has a "data" map. An exit_code
		// string there is converted by enum name, and a data map without exit_code counts as
		// SUCCESS. A null response stays FAILURE.
		ActionReport.ExitCode exitCode = ActionReport.ExitCode.FAILURE;
		if (null != response) {
			Map responseMap = response.getResponse();
			if (responseMap.get("data") != null) {
				String exitCodeStr = (String) ((Map) responseMap.get("data")).get("exit_code");
				// ActionReport.ExitCode.valueOf throws IllegalArgumentException for any exit_code
				// string that is not the exact name of an enum constant, and that exception is not
				// caught in this handler.
				exitCode = exitCodeStr != null ? ActionReport.ExitCode.valueOf(exitCodeStr)
						: ActionReport.ExitCode.SUCCESS;
			}
		}
		// record the operation log
		if (exitCode != ActionReport.ExitCode.SUCCESS && exitCode != ActionReport.ExitCode.WARNING) {
			// Only SUCCESS and WARNING count as success for logging. The endpoint is tested
			// against substrings in order and the first match wins, so a new resource type has to
			// be placed before any broader test that its endpoint would also satisfy. Endpoints
			// that match none of the tests log nothing.
			if (endpoint.contains("jdbc-connection-pool")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.ADD_JDBC_CONNECTION_POOL_FAIL, GuiUtil
								.getCommonMessage("operate.addjdbcconnectionpoolfail.describe", name)));
			} else if (endpoint.contains("jdbc-resource")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.ADD_JDBC_SOURCE_FAIL,
						GuiUtil.getCommonMessage("operate.addjdbcsourcefail.describe", name)));
			} else if (endpoint.contains("context-service")) {
				// For these resource types, the label falls back from name to jndiName: when attrs
				// has no name entry, the jndiName array is passed as the message argument instead.
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONTEXT_SERVICE_FAIL, GuiUtil
									.getCommonMessage("operate.savecontext.service.fail.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONTEXT_SERVICE_FAIL,
							GuiUtil.getCommonMessage("operate.savecontext.service.fail.describe", name)));
				}
			} else if (endpoint.contains("managed-thread-factory")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_THREAD_FACTORY_FAIL, GuiUtil
									.getCommonMessage("operate.savemanagethread.service.fail.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_THREAD_FACTORY_FAIL,
							GuiUtil.getCommonMessage("operate.savemanagethread.service.fail.describe", name)));
				}
			} else if (endpoint.contains("managed-executor-service")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_EXECUTOR_SERVICE_FAIL, GuiUtil
									.getCommonMessage("operate.savemanagethread.service.fail.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_EXECUTOR_SERVICE_FAIL,
							GuiUtil.getCommonMessage("operate.savemanagethread.service.fail.describe", name)));
				}
			} else if (endpoint.contains("managed-scheduled-executor-service")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_FAIL, GuiUtil.getCommonMessage(
									"operate.deletemanagedscheduledexecutor.service.fail.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_FAIL,
							GuiUtil.getCommonMessage("operate.deletemanagedscheduledexecutor.service.fail.describe",
									name)));
				}
			} else if (endpoint.contains("connector-resource")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONNECTOR_RESOURCE_FAIL, GuiUtil
									.getCommonMessage("operate.saveconnector.resource.fail.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONNECTOR_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.saveconnector.resource.fail.describe", name)));
				}
			} else if (endpoint.contains("connector-connection-pool")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_CONNECTOR_CONNECTION_POOL_FAIL, GuiUtil
								.getCommonMessage("operate.saveconnectorconnectionpool.fail.describe", name)));
			} else if (endpoint.contains("admin-object-resource")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_ADMIN_OBJECT_RESOURCE_FAIL, GuiUtil
									.getCommonMessage("operate.saveadminobjectresource.fail.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_ADMIN_OBJECT_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.saveadminobjectresource.fail.describe", name)));
				}
			} else if (endpoint.contains("work-security-map")) {
				// The test is written the other way round, but the effect is a fallback: name is
				// used when present, otherwise the id attribute labels the work security map.
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_WORK_SECURITY_MAP_FAIL,
							GuiUtil.getCommonMessage("operate.saveworksecuritymap.fail.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_WORK_SECURITY_MAP_FAIL,
							GuiUtil.getCommonMessage("operate.saveworksecuritymap.fail.describe", id)));
				}
			} else if (endpoint.contains("custom-resource")) {
				// Custom resources use name when present and jndiName otherwise.
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CUSTOM_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.savecustomresource.fail.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CUSTOM_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.savecustomresource.fail.describe", jndiName)));
				}
			} else if (endpoint.contains("external-jndi-resource")) {
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_EXTERNAL_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.saveexternaljndiresource.fail.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_EXTERNAL_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.saveexternaljndiresource.fail.describe", jndiName)));
				}
			} else if (endpoint.contains("mail-resource")) {
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MAIL_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.savemailresource.fail.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MAIL_RESOURCE_FAIL,
							GuiUtil.getCommonMessage("operate.savemailresource.fail.describe", jndiName)));
				}
			} else if (endpoint.contains("protocols")) {
				// Network-style resources are labelled "target: name" from attrs. For example,
				// target server-config and name http-1 give "server-config: http-1", and a missing
				// attribute prints as the text null.
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_PROTOCOL_FAIL, GuiUtil.getCommonMessage(
								"operate.savenetworkprotocol.fail.describe", new Object[] {attrs.get("target") + ": " + attrs.get("name")})));
			} else if (endpoint.contains("network-listener")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_NETWORK_LISTEN_FAIL, GuiUtil.getCommonMessage(
								"operate.savenetworklisten.fail.describe", new Object[] {attrs.get("target") + ": " + attrs.get("name")})));			
			} else if(endpoint.contains("transport")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_TRANSPORT_FAIL, GuiUtil.getCommonMessage(
		                          "operate.savetransport.fail.describe",new Object[] {attrs.get("target") + ": " + attrs.get("name")})));
			} else if(endpoint.contains("orb")){
				// The config name is cut from the endpoint. The cut starts 15 characters past
				// "configs", which is the length of "configs/config/", and ends after the first
				// "-config". For ".../configs/config/server-config/orb" this yields
				// "server-config", so the label is "server-config: orb".
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_ORB_FAIL, GuiUtil.getCommonMessage(
		                          "operate.saveorb.fail.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7)+": orb"})));
			} else if(endpoint.contains("iiop-listener")){
				// IIOP listeners are labelled with the id attribute rather than name.
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_IIOP_FAIL, GuiUtil.getCommonMessage(
		                          "operate.saveiiop.fail.describe",new Object[] {attrs.get("target") + ": " + attrs.get("id")})));
			}else if(endpoint.contains("audit-module")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_AUDITMOUDLE_FAIL, GuiUtil.getCommonMessage(
		                          "operate.saveauditmoudle.fail.describe",new Object[] {attrs.get("target") + ": " + attrs.get("name")})));
			} else if(endpoint.contains("jacc-provider")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_JACCPROVIDER_FAIL, GuiUtil.getCommonMessage(
		                          "operate.savejaccprovider.fail.describe",new Object[] {attrs.get("target") + ": " + attrs.get("name") })));
			} else if(endpoint.contains("message-security-config")){
				// The message-security label pairs the config name cut from the endpoint with
				// attrs' authLayer, for example "server-config: SOAP".
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_MESSAGESECURITY_FAIL, GuiUtil.getCommonMessage(
		                          "operate.savemessagesecurity.fail.describe",new Object[] { endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7)+": " + attrs.get("authLayer")})));
			} else if(endpoint.contains("thread-pool")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_THREADPOOLS_FAIL, GuiUtil.getCommonMessage(
		                          "operate.savethreadpools.fail.describe",new Object[] { attrs.get("target") + ": " + attrs.get("name") })));
			} else if(endpoint.contains("transaction-service")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_TRANSACTIONSERVICE_FAIL, GuiUtil.getCommonMessage(
		                          "operate.savetransactionservice.fail.describe",new Object[] { endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) })));
			} else if(endpoint.endsWith("admin-service/das-config")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.UPDATE_DEPLOY_PROP_FAIL, GuiUtil.getCommonMessage("operate.updatedeploypropfail")));
			} else if(endpoint.endsWith("cluster")){
				// Cluster and profiler events put the id attribute in front of the message text
				// instead of passing it as a message argument.
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_CLUSTER_FAIL, attrs.get("id") + " " + GuiUtil.getCommonMessage("operate.saveclusterfail")));
			} else if(endpoint.endsWith("create-profiler")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.CREATE_PROFILER_FAIL, attrs.get("id") + " " + GuiUtil.getCommonMessage("operate.createprofilerfail")));
			} else if (endpoint.contains("jms-host")) {
				// A jms-host endpoint ending in jms-host addresses the collection and is logged as
				// a create labelled with target and name. A longer path names one host and is
				// logged as an update labelled with the config name from the endpoint and attrs'
				// name.
				if (endpoint.endsWith("jms-host")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.CREATE_JMS_HOST_FAIL,
							attrs.get("target") + " " + attrs.get("name") + GuiUtil.getCommonMessage("operate.createjmshostfail")));
				}else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.UPDATE_JMS_HOST_FAIL,
							endpoint.substring(endpoint.indexOf("configs") + 15, endpoint.indexOf("-config") + 7) + ":    "
									+ attrs.get("name") + " " + GuiUtil.getCommonMessage("operate.updatejmshostfail")));
				}
			} else if (endpoint.contains("virtual-server")) {
				// Virtual servers use the same split: an endpoint ending in virtual-server is
				// logged as a create labelled with target and id, and anything longer as an update
				// labelled with the config name and id.
				if (endpoint.endsWith("virtual-server")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.CREATE_VIRTUAL_SERVER_FAIL, attrs.get("target") + " " +
							attrs.get("id") + " " + GuiUtil.getCommonMessage("operate.createvirtualserverfail")));
				}else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.UPDATE_VIRTUAL_SERVER_FAIL, 
							endpoint.substring(endpoint.indexOf("configs")+15, 
									endpoint.indexOf("-config")+7) + ":    "+
					 attrs.get("id") + " " + GuiUtil.getCommonMessage("operate.updatevirtualserverfail")));
				}
			} else if (endpoint.contains("/protocols/protocol")) {
				if (endpoint.endsWith("/ssl")) {
					String[] strings = endpoint.split("/");
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.UPDATE_LISTENER_FAIL,endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ":    "+ strings[strings.length - 2] + " " + GuiUtil.getCommonMessage("operate.updatelistenerfail")));
				}
			} else if (endpoint.contains("/configs/config")) {
				// The last path segment selects the message key "operate.<segment>". For
				// ".../configs/config/c1-config/web-container", the key is "operate.web-container"
				// and the config name is "c1-config".
				String[] strings = endpoint.split("/");
				String str =  GuiUtil.getCommonMessage("operate." + strings[strings.length - 1]);
				// When the looked-up text still contains "operate.", its first eight characters,
				// the length of that prefix, are removed. The text "operate.web-container" is
				// therefore left as "web-container".
				if(str.contains("operate.")){
					str = str.substring(8,str.length());
				}
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_PROP_FAIL,endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ":    "+ str + " " + GuiUtil.getCommonMessage("operate.savepropfail")));
			}
		} else {
			// The success events follow the same case order as the failure ones, with SUCCESS
			// event types and ".success" message keys. This side also has a
			// resource-adapter-config case.
			if (endpoint.contains("jdbc-connection-pool")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.ADD_JDBC_CONNECTION_POOL_SUCCESS, GuiUtil
								.getCommonMessage("operate.addjdbcconnectionpoolsuccess.describe", name)));
			} else if (endpoint.contains("jdbc-resource")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.ADD_JDBC_SOURCE_SUCCESS,
						GuiUtil.getCommonMessage("operate.addjdbcsourcesuccess.describe", name)));
			} else if (endpoint.contains("context-service")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONTEXT_SERVICE_SUCCESS, GuiUtil
									.getCommonMessage("operate.savecontext.service.success.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONTEXT_SERVICE_SUCCESS,
							GuiUtil.getCommonMessage("operate.savecontext.service.success.describe", name)));
				}
			} else if (endpoint.contains("managed-thread-factory")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_THREAD_FACTORY_SUCCESS, GuiUtil.getCommonMessage(
									"operate.savemanagethread.service.success.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_THREAD_FACTORY_SUCCESS,
							GuiUtil.getCommonMessage("operate.savemanagethread.service.success.describe", name)));
				}
			} else if (endpoint.contains("managed-executor-service")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_EXECUTOR_SERVICE_SUCCESS, GuiUtil.getCommonMessage(
									"operate.savemanagethread.service.success.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_EXECUTOR_SERVICE_SUCCESS,
							GuiUtil.getCommonMessage("operate.savemanagethread.service.success.describe", name)));
				}
			} else if (endpoint.contains("managed-scheduled-executor-service")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_SUCCESS, GuiUtil.getCommonMessage(
									"operate.deletemanagedscheduledexecutor.service.success.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_SUCCESS,
							GuiUtil.getCommonMessage("operate.deletemanagedscheduledexecutor.service.success.describe",
									name)));
				}
			} else if (endpoint.contains("connector-resource")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONNECTOR_RESOURCE_SUCCESS, GuiUtil
									.getCommonMessage("operate.saveconnector.resource.success.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CONNECTOR_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.saveconnector.resource.success.describe", name)));
				}
			} else if (endpoint.contains("connector-connection-pool")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_CONNECTOR_CONNECTION_POOL_SUCCESS, GuiUtil.getCommonMessage(
								"operate.saveconnectorconnectionpool.success.describe", name)));
			} else if (endpoint.contains("admin-object-resource")) {
				if (null == name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_ADMIN_OBJECT_RESOURCE_SUCCESS, GuiUtil
									.getCommonMessage("operate.saveadminobjectresource.success.describe", jndiName)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_ADMIN_OBJECT_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.saveadminobjectresource.success.describe", name)));
				}
			} else if (endpoint.contains("work-security-map")) {
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_WORK_SECURITY_MAP_SUCCESS,
							GuiUtil.getCommonMessage("operate.saveworksecuritymap.success.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_WORK_SECURITY_MAP_SUCCESS,
							GuiUtil.getCommonMessage("operate.saveworksecuritymap.success.describe", id)));
				}
			} else if (endpoint.contains("custom-resource")) {
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CUSTOM_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.savecustomresource.success.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_CUSTOM_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.savecustomresource.success.describe", jndiName)));
				}
			} else if (endpoint.contains("external-jndi-resource")) {
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_EXTERNAL_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.saveexternaljndiresource.success.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_EXTERNAL_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.saveexternaljndiresource.success.describe", jndiName)));
				}
			} else if (endpoint.contains("mail-resource")) {
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MAIL_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.savemailresource.success.describe", name)));
				} else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_MAIL_RESOURCE_SUCCESS,
							GuiUtil.getCommonMessage("operate.savemailresource.success.describe", jndiName)));
				}
			} else if (endpoint.contains("resource-adapter-config")) {
				if (null != name[0]) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_RESOURCE_ADAPTER_CONFIG_SUCCESS, GuiUtil
									.getCommonMessage("operate.saveresourceadapterconfig.success.describe", name)));
				} else {
					// Without a name, the resource adapter config is labelled with the text after
					// the last "/". For example, "resources/resource-adapter-config/ra1" gives
					// "ra1".
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.SAVE_RESOURCE_ADAPTER_CONFIG_SUCCESS,
							GuiUtil.getCommonMessage("operate.saveresourceadapterconfig.success.describe",
									new Object[] { endpoint.substring(endpoint.lastIndexOf("/") + 1) })));
				}
			} else if (endpoint.contains("protocols")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_PROTOCOL_SUCCESS, GuiUtil.getCommonMessage(
								"operate.savenetworkprotocol.success.describe", new Object[] {attrs.get("target") + ": " + attrs.get("name")})));
			} else if (endpoint.contains("network-listener")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_NETWORK_LISTEN_SUCCESS, GuiUtil.getCommonMessage(
								"operate.savenetworklisten.success.describe", new Object[] {attrs.get("target") + ": " + attrs.get("name")})));
			} else if(endpoint.contains("transport")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_TRANSPORT_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.savetransport.success.describe",new Object[] {attrs.get("target") + ": " + attrs.get("name")})));
			} else if(endpoint.contains("orb")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_ORB_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.saveorb.success.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7)+": orb"})));
			} else if(endpoint.contains("iiop-listener")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_IIOP_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.saveiiop.success.describe",new Object[] {attrs.get("target") + ": " + attrs.get("id")})));
			}else if(endpoint.contains("audit-module")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_AUDITMOUDLE_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.saveauditmoudle.success.describe",new Object[] {attrs.get("target") + ": " + attrs.get("name")})));
			} else if(endpoint.contains("jacc-provider")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_JACCPROVIDER_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.savejaccprovider.success.describe",new Object[] {attrs.get("target") + ": " + attrs.get("name") })));
			} else if(endpoint.contains("message-security-config")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_MESSAGESECURITY_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.savemessagesecurity.success.describe",new Object[] { endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7)+": " + attrs.get("authLayer")})));
			} else if(endpoint.contains("thread-pool")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_THREADPOOLS_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.savethreadpools.success.describe",new Object[] { attrs.get("target") + ": " + attrs.get("name") })));
			} else if(endpoint.contains("transaction-service")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_TRANSACTIONSERVICE_SUCCESS, GuiUtil.getCommonMessage(
		                          "operate.savetransactionservice.success.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) })));
			} else if(endpoint.endsWith("admin-service/das-config")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.UPDATE_DEPLOY_PROP_SUCCESS, GuiUtil.getCommonMessage("operate.updatedeploypropsuccess")));
			} else if(endpoint.endsWith("cluster")){
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_CLUSTER_SUCCESS, attrs.get("id") + " " + GuiUtil.getCommonMessage("operate.saveclustersuccess")));	
			} else if(endpoint.endsWith("create-profiler")){
				// On success, the profiler event is labelled with the target attribute.
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.CREATE_PROFILER_SUCCESS, attrs.get("target") + " " + GuiUtil.getCommonMessage("operate.createprofilersuccess")));	
			} else if (endpoint.contains("jms-host")) {
				if (endpoint.endsWith("jms-host")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.CREATE_JMS_HOST_SUCCESS,
							attrs.get("target") + " " + attrs.get("name") + " " + GuiUtil.getCommonMessage("operate.createjmshostsuccess")));
				}else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.UPDATE_JMS_HOST_SUCCESS,
							endpoint.substring(endpoint.indexOf("configs") + 15, endpoint.indexOf("-config") + 7) + ":    "
									+ attrs.get("name") + " " + GuiUtil.getCommonMessage("operate.updatejmshostsuccess")));
				}
			} else if (endpoint.contains("virtual-server")) {
				if (endpoint.endsWith("virtual-server")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.CREATE_VIRTUAL_SERVER_SUCCESS, 
							attrs.get("target") + " " +attrs.get("id") + " " + GuiUtil.getCommonMessage("operate.createvirtualserversuccess")));
				}else {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.UPDATE_VIRTUAL_SERVER_SUCCESS,
							endpoint.substring(endpoint.indexOf("configs")+15, 
									endpoint.indexOf("-config")+7) + ":    "+
									 attrs.get("id") + " " + GuiUtil.getCommonMessage("operate.updatevirtualserversuccess")));
				}
			} else if (endpoint.contains("/protocols/protocol")) {
				if (endpoint.endsWith("/ssl")) {
					String[] strings = endpoint.split("/");
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.UPDATE_LISTENER_SUCCESS,endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ":    "+ strings[strings.length - 2] + " " + GuiUtil.getCommonMessage("operate.updatelistenersuccess")));
				}
			} else if (endpoint.contains("/configs/config")) {
				String[] strings = endpoint.split("/");
				String str =  GuiUtil.getCommonMessage("operate." + strings[strings.length - 1]);
				if(str.contains("operate.")){
					str = str.substring(8,str.length());
				}
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_PROP_SUCCESS,endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ":    "+ str + " " + GuiUtil.getCommonMessage("operate.savepropsuccess")));
			} 
		}
       
        // The output is the endpoint that was posted to, not data from the response. It is set
        // whether the server reported success or failure, as long as parsing did not throw.
        handlerCtx.setOutputValue("result", endpoint);
    }

    /*
     * Create a new resource by sending a rest 'post' request to the endpoint specified.
     * endpoint: the rest 'post' call to create an entity
     * attrs: the payload of the request
     * skipAttrs: a list of attribute name that will not be passed to the request
     * throwException: if true, when request fails, an exception will be thrown. if false, no exception will be thrown
     * resName: the primary key of the resource
     * onlyUseAttrs: a list of attribute name that will be passed to the request
     * result: this handler will return the response body on success
     */
    @Handler(id = "createEntityResponseOutput",
        input = {
        @HandlerInput(name = "attrs", type = Map.class, required=false),
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "skipAttrs", type = List.class),
        @HandlerInput(name = "onlyUseAttrs", type = List.class),
        @HandlerInput(name = "convertToFalse", type = List.class),
        @HandlerInput(name = "throwException", type = boolean.class, defaultValue="true"),
        @HandlerInput(name = "resName", type = String.class) },
        output = {
        @HandlerOutput(name = "result", type = String.class)
    })
    public static void createEntityResponseOutput(HandlerContext handlerCtx) {
    	// Same request path as createEntity, without session lookups or operation-log events. A
    	// null attrs input again becomes an empty map.
    	Map<String, Object> attrs = (Map<String, Object>) handlerCtx.getInputValue("attrs");
        if (attrs == null) {
            attrs = new HashMap();
        }
        
    	String endpoint = (String) handlerCtx.getInputValue("endpoint");
    	RestResponse response = RestUtil.sendCreateRequest(endpoint, attrs, (List<String>) handlerCtx.getInputValue("skipAttrs"),
				(List<String>) handlerCtx.getInputValue("onlyUseAttrs"),(List<String>) handlerCtx.getInputValue("convertToFalse"));
		
		boolean throwException = ((Boolean) handlerCtx.getInputValue("throwException")).booleanValue();
		// The parse step runs with the same arguments as in createEntity, so the user sees the
		// same messages.
		RestUtil.parseResponse(response, handlerCtx, endpoint, attrs, false, throwException);
		
		// Outputs the whole parsed response map from RestResponse.getResponse(), rather than the
		// endpoint, so the page can read the server's reply.
		handlerCtx.setOutputValue("result", response.getResponse());
    }
    
    /**
     * This handler checks if the port is used.
     */
    @Handler(id = "checkPort",
        input = {
        @HandlerInput(name = "attrs", required = true),
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "method", type = String.class)})
    public static void checkPort(HandlerContext handlerCtx) {
        // attrs must carry a "port" string. A port without "$" is taken as a literal value, and
        // the handler returns without sending any request.
        Map<String, Object> attrs = (Map<String, Object>) handlerCtx.getInputValue("attrs");
        String endpoint = (String) handlerCtx.getInputValue("endpoint");
        String method = (String) handlerCtx.getInputValue("method");

        String oldPort = (String) attrs.get("port");
        if (!oldPort.contains("$")) {
            return; 
        }
        
        // Strips the first two characters and the last one, so a token like "${p}" becomes "p",
        // and sends the request with that value. attrs is changed in place, so the caller's map
        // keeps the stripped port afterwards.
        attrs.put("port", oldPort.substring(2, oldPort.length() - 1));
        // Passes quiet as false and throwException as true to RestUtil.restRequest, along with the
        // caller's method.
        Map result = RestUtil.restRequest(endpoint, attrs, method,
                handlerCtx, false, true);

        // shows a Warning box if the port is occupied...
        if ((Boolean)((Map)((HashMap)result.get("data")).get("extraProperties")).get("portNotGood")) {
                // Reached when the response's data.extraProperties.portNotGood is TRUE. The
                // warning text shows the original ${...} form of the port, as read before
                // stripping.
                GuiUtil.prepareAlert("warning",
                        GuiUtil.getMessage("port.Warning"),
                        oldPort + GuiUtil.getMessage("port.Error"));
                // renderResponse tells JSF to skip the remaining lifecycle phases and render at
                // once, so the warning appears on the current page.
                handlerCtx.getFacesContext().renderResponse();
        }        
    }
    
    @Handler(id = "restRequestWithReferer",
        input = {
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "attrs", type = Map.class)})
    public static void restRequestWithReferer(HandlerContext handlerCtx) {
        // Thin wrapper that forwards endpoint and attrs to RestUtil.postWithReferer. It sets no
        // output, and exceptions are not caught here.
        String endpoint = (String) handlerCtx.getInputValue("endpoint");
        Map<String, Object> attrs = (Map<String, Object>) handlerCtx.getInputValue("attrs");
        RestUtil.postWithReferer(endpoint, attrs);
    }

    /*
     * This handler call RestUtil to send a rest request
     * endpoint: string, the path without the REST base
     * method: the REST method (get, post, put etc.)
     * resName: string, usually refer to the primary key of the resource
     * attrs: the attrs map that will be passes to the request payload 
     * throwException: boolean, whether to throw exception if anything goes wrong. default to true
     * quiet: default is false, whether addMessage to Faces
     * result: Map, this handler will return a Map in the output called "result". This map is the response from the server
     */
    @Handler(id = "restRequest",
        input = {
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "method", type = String.class, required = true),
        @HandlerInput(name = "resName", type = String.class),
        @HandlerInput(name = "attrs", type = Map.class, required=false),
        @HandlerInput(name = "quiet", type = Boolean.class, defaultValue="false"),
        @HandlerInput(name = "throwException", type = Boolean.class, defaultValue="true")},
        output = {
        @HandlerOutput(name = "result", type = Map.class)
    })
    public static void restRequest(HandlerContext handlerCtx) {
    	// Collects the same session and Operator context as createEntity before anything else, so
    	// an existing session is needed even when the endpoint turns out to be empty.
    	HttpSession session = (HttpSession)(handlerCtx.getFacesContext().getExternalContext().getSession(false));
		HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext()
				.getRequest();
		String userName = (String) session.getAttribute("userName");
		String roleName = (String) session.getAttribute(SAVED_ROLE);
		ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
		Operator operator = habitat.getService(Operator.class);		
		if (roleName == null) {
			roleName = "";
		}
		Map<String, Object> attrs = (Map<String, Object>) handlerCtx.getInputValue("attrs");
		String endpoint = (String) handlerCtx.getInputValue("endpoint");
        String method = (String) handlerCtx.getInputValue("method");
        // quiet and throwException are Boolean inputs with declared defaults, and they are unboxed
        // directly.
        boolean quiet = ((Boolean)handlerCtx.getInputValue("quiet"));
        String  resName = (String) handlerCtx.getInputValue("resName");
        boolean throwException = ((Boolean)handlerCtx.getInputValue("throwException"));
        
        // An empty endpoint short-circuits to an empty result map, with no request and no log
        // entry.
        if (GuiUtil.isEmpty(endpoint)) {
            handlerCtx.setOutputValue("result", new HashMap());
        } else {
            try {
            	// The handler context, quiet and throwException are passed to
            	// RestUtil.restRequest. The map it returns is what the page later receives as
            	// result.
            	Map result = RestUtil.restRequest(endpoint, attrs, method,
                        handlerCtx, quiet, throwException);
            	
            	// Same exit-code rule as createEntity, except that a null result map also counts
            	// as FAILURE.
            	ActionReport.ExitCode exitCode = ActionReport.ExitCode.FAILURE;
            	 if(null != result && result.get("data") != null) {
            		 String exitCodeStr = (String) ((Map)result.get("data")).get("exit_code"); 
            		 exitCode = exitCodeStr != null ? ActionReport.ExitCode.valueOf(exitCodeStr) : ActionReport.ExitCode.SUCCESS;
                 }
                
            	// method is compared with equals, so letter case matters. Most cases test "DELETE"
            	// or "POST", while the jms-host and network-listeners cases test lowercase
            	// "delete". The caller's spelling therefore decides which cases can match. As
            	// elsewhere, the first matching case wins.
            	if (exitCode != ActionReport.ExitCode.SUCCESS && exitCode != ActionReport.ExitCode.WARNING) {
            		if (endpoint.contains("resource-ref") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JDBC_SOURCE_FAIL,
								GuiUtil.getCommonMessage("operate.deletejdbcsourcefail.describe", new Object[] {resName})));
					} else if (endpoint.contains("context-service") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CONTEXT_SERVICE_FAIL,
								GuiUtil.getCommonMessage("operate.deletecontext.service.fail.describe",	new Object[] {resName})));
					} else if (endpoint.contains("managed-thread-factory") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_MANAGED_THREAD_FACTORY_FAIL,
								GuiUtil.getCommonMessage("operate.deletemanagethread.service.fail.describe",	new Object[] {resName})));
					} else if (endpoint.contains("managed-executor-service") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_MANAGED_EXECUTOR_SERVICE_FAIL,
								GuiUtil.getCommonMessage("operate.deletemanagedexecutor.service.fail.describe",	new Object[] {resName})));
					} else if (endpoint.contains("connector-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CONNECTOR_RESOURCE_FAIL,
								GuiUtil.getCommonMessage("operate.deleteconnector.resource.fail.describe", new Object[] {resName})));
					} else if (endpoint.contains("admin-object-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_ADMIN_OBJECT_RESOURCE_FAIL,
								GuiUtil.getCommonMessage("operate.deleteadminobjectresource.fail.describe", new Object[] {resName})));
					} else if (endpoint.contains("work-security-map") && "DELETE".equals(method)) {
						// Work security maps are labelled with the last path segment rather than
						// resName. For example, ".../work-security-map/m1" gives "m1".
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_WORK_SECURITY_MAP_FAIL,
								GuiUtil.getCommonMessage("operate.deleteworksecuritymap.fail", new Object[] {endpoint.substring(endpoint.lastIndexOf("/") + 1)})));
					} else if (endpoint.contains("jdbc-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JDBC_SOURCE_FAIL,
								GuiUtil.getCommonMessage("operate.deletejdbcsourcefail.describe", new Object[] {resName})));
					} else if (endpoint.contains("delete-jms-resource") && "DELETE".equals(method)) {
						// The JMS connection-factory delete is labelled with attrs' id, so attrs
						// must be non-null for this case.
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JMS_CON_FACTORY_FAIL,
								GuiUtil.getCommonMessage("operate.deletejmsconfactory.fail.describe", new Object[] {attrs.get("id")})));
					} else if (endpoint.contains("custom-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CUSTOM_RESOURCE_FAIL,
								GuiUtil.getCommonMessage("operate.deletecustomresource.fail.describe", new Object[] {resName})));
					} else if (endpoint.contains("external-jndi-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_EXTERNAL_RESOURCE_FAIL,
								GuiUtil.getCommonMessage("operate.deleteexternaljndiresource.fail.describe", new Object[] {resName})));
					} else if (endpoint.contains("mail-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_MAIL_RESOURCE_FAIL,
								GuiUtil.getCommonMessage("operate.deletemailresource.fail.describe", new Object[] {resName})));
					} else if (endpoint.contains("network-listener") && "DELETE".equals(method)) {
						// The label is the config name plus the text between the last "/" and the
						// last ".". For example,
						// ".../configs/config/c1-config/network-listeners/network-listener/l1.x"
						// gives "c1-config: l1".
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_NETWORK_LISTEN_FAIL, 
								GuiUtil.getCommonMessage("operate.deletenetworklisten.fail.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ": " +endpoint.substring(endpoint.lastIndexOf("/") + 1, endpoint.lastIndexOf("."))})));
					} else if (endpoint.contains("protocols") && "DELETE".equals(method)) {
						// Protocol deletes take the text between the last "/" and the last "?", so
						// the endpoint is expected to carry a query string.
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_PROTOCOL_FAIL, 
								GuiUtil.getCommonMessage("operate.deleteprotocol.fail.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ": " +endpoint.substring(endpoint.lastIndexOf("/") + 1, endpoint.lastIndexOf("?"))})));
					} else if (endpoint.contains("provider-config") && "POST".equals(method)) {
						// The provider name sits between "provider-config/", which is 16
						// characters long, and the last "/". For example,
						// "configs/config/c1-config/security-service/message-security-config/SOAP/provider-config/p1/property"
						// gives "c1-config: p1".
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.SAVE_PROVIDERCONFIG_FAIL, 
								GuiUtil.getCommonMessage("operate.saveproviderconfig.fail.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ": " + endpoint.substring(endpoint.lastIndexOf("provider-config/")+16, endpoint.lastIndexOf("/"))})));
					} else if(endpoint.contains("system-properties") && endpoint.contains("/configs/config/") && "POST".equals(method))  { 
						// a config's system properties; a server's or cluster's go to SAVE_SYSPROP_FAIL below
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.SAVE_SYSTEMPROPERTIES_FAIL, 
								GuiUtil.getCommonMessage("operate.savesystemproperties.fail.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7)})));
					} else if (endpoint.contains("resource-ref") && "POST".equals(method)){
						// Splitting on "/" puts the owner three segments from the end and the
						// reference last. For example, "servers/server/s1/resource-ref/r1" gives
						// the label "s1:    r1" before the message text.
						String[] str = endpoint.split("/");
						// Only an explicit "true" or "false" string in enabled logs an event. Any
						// other value, including none, logs nothing for this case.
						if ("true".equals(attrs.get("enabled"))) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.ENABLE_SOURCE_FAIL,
									str[str.length - 3] + ":    " + str[str.length - 1] + GuiUtil
											.getCommonMessage("operate.enablesourcefail", new Object[] {resName})));
						} else if ("false".equals(attrs.get("enabled"))) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.DISABLE_SOURCE_FAIL,
									str[str.length - 3] + ":    " + str[str.length - 1] + GuiUtil
											.getCommonMessage("operate.disablesourcefail", new Object[] {resName})));
						}
					} else {
						// Commands named at the end of the path take their subject from the
						// segment just before the command. For example,
						// "clusters/cluster/c1/start-cluster" logs "c1" followed by the message
						// text.
						if (endpoint.endsWith("start-cluster")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.START_CLUSTER_FAIL,
									str[str.length - 2]
									+ GuiUtil.getCommonMessage("operate.startclusterfail")));
						} else if (endpoint.endsWith("stop-cluster")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_CLUSTER_FAIL,
									str[str.length - 2]
									+ GuiUtil.getCommonMessage("operate.stopclusterfail")));
						} else if (endpoint.endsWith("stop-longThread")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_LONGTHREAD_FAIL,
									str[str.length - 2]
											+ GuiUtil.getCommonMessage("operate.stopLongThreadfail")));
						} else if (endpoint.endsWith("create-balancer")) {
							// Balancer commands label the event with the balancerName attribute
							// instead of a path segment.
							operator.operate(
									new Event(userName, roleName, request.getRemoteAddr(), EventType.SAVE_BALANCER_FAIL,
											attrs.get("balancerName") + GuiUtil.getCommonMessage("operate.savebalancerfail")));
						} else if (endpoint.endsWith("start-instance")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.START_INSTANCE_FAIL,
									str[str.length - 2] + GuiUtil.getCommonMessage("operate.startinstancefail")));
						} else if (endpoint.endsWith("stop-instance")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_INSTANCE_FAIL,
									str[str.length - 2] + GuiUtil.getCommonMessage("operate.stopinstancefail")));
						} else if (endpoint.endsWith("restart-instance")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RESTART_INSTANCE_FAIL,
									str[str.length - 2] + GuiUtil.getCommonMessage("operate.restartinstancefail")));
						} else if (endpoint.endsWith("start-balancer")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.START_BALANCER_FAIL,
									attrs.get("balancerName") + GuiUtil.getCommonMessage("operate.startbalancerfail")));
						} else if (endpoint.endsWith("stop-balancer")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_BALANCER_FAIL,
									attrs.get("balancerName") + GuiUtil.getCommonMessage("operate.stopbalancerfail")));
						} else if (endpoint.endsWith("restart-balancer")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RESTART_BALANCER_FAIL,
									attrs.get("balancerName") + GuiUtil.getCommonMessage("operate.restartbalancerfail")));
						} else if (endpoint.endsWith("management/domain")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.UPDATE_DOMAIN_PROP_FAIL,
									GuiUtil.getCommonMessage("operate.updatedomainpropfail")));
						} else if(endpoint.endsWith("create-password-alias") || endpoint.endsWith("update-password-alias")){
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.CREATE_PWD_ALIAS_FAIL,
									GuiUtil.getCommonMessage("operate.createpwdaliasnamefail")));
						}else if(endpoint.endsWith("delete-password-alias")){
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_PWD_ALIAS_FAIL,
									GuiUtil.getCommonMessage("operate.deletepwdaliasnamefail")));
						}
						else if (endpoint.endsWith("stop-domain")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.STOP_DOMAIN_FAIL,
									GuiUtil.getCommonMessage("operate.stopdomainfail")));
						} else if (endpoint.endsWith("restart-domain")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RESTART_DOMAIN_FAIL,
									GuiUtil.getCommonMessage("operate.restartdomainfail")));
						} else if (endpoint.endsWith("rotate-log")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.ROTATE_LOG_FAIL,
									GuiUtil.getCommonMessage("operate.rotatelogfail")));
						} else if (endpoint.endsWith("recover-transactions")) {
							// Transaction recovery and rollback take the server name from the
							// segment before the command, as the cluster and instance commands do.
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RECOVER_TRANS_FAIL,
									strings[strings.length - 2]
											+ GuiUtil.getCommonMessage("operate.recovertransactionsfail")));
						} else if (endpoint.endsWith("rollback-transaction")) {
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.ROLLBACK_TRANS_FAIL,
									strings[strings.length - 2]
											+ GuiUtil.getCommonMessage("operate.rollbacktransactionsfail")));
						} else if (endpoint.endsWith("enable-secure-admin")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.ENABLE_SECURE_FAIL,
									GuiUtil.getCommonMessage("operate.enablesecurefail")));
						} else if (endpoint.endsWith("set-batch-runtime-configuration")) {
							// Batch runtime configuration is labelled with the target attribute
							// followed by the message text.
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_BATCH_RUNTIME_CONFIGURATION_FAIL,
									attrs.get("target") + ":    " + GuiUtil.getCommonMessage("operate.savebatchruntimeconfigurationfail")));
						} else if (endpoint.endsWith("create-instance")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_INSTANCE_FAIL,
									attrs.get("name") + GuiUtil.getCommonMessage("operate.saveinstancefail")));
						} else if (endpoint.contains("create-node")) {
							// create-node and update-node use contains, so they also match when
							// more path or a query follows the command. update-node takes the
							// second-to-last segment as the node name.
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.SAVE_NODE_FAIL,
									attrs.get("id") + GuiUtil.getCommonMessage("operate.savenodefail")));
						} else if (endpoint.contains("update-node")) {
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.UPDATE_NODE_FAIL,
									strings[strings.length - 2] + GuiUtil.getCommonMessage("operate.updatenodefail")));
						} else if (endpoint.contains("create-lifecycle-module")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_LIFECYCLE_MODULE_FAIL,
									attrs.get("name") + GuiUtil.getCommonMessage("operate.savelifecyclemodulefail")));
						} else if (endpoint.contains("delete-profiler")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_PROFILER_FAIL,attrs.get("target") + " " + 
									GuiUtil.getCommonMessage("operate.deleteprofilerfail")));
						} else if (endpoint.contains("jms-host") && "delete".equals(method)) {
							// The host name is the text between "jms-host/", which is 9 characters
							// long, and "?target=". This case therefore needs a ?target= query in
							// the endpoint.
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_JMS_HOST_FAIL,endpoint.substring(endpoint.indexOf("configs")+15, 
											endpoint.indexOf("-config")+7) +":    "+endpoint.substring(endpoint.indexOf("jms-host/") + 9, 
													endpoint.indexOf("?target=")) + " " + GuiUtil.getCommonMessage("operate.deletejmshostfail")));
						} else if (endpoint.contains("/protocols/protocol")&& "POST".equals(method)) {
							// A POST ending in /protocol creates a listener named by attrs' name.
							// One ending in /http or /ssl updates the listener whose name is the
							// segment just before that suffix.
							if (endpoint.endsWith("/protocol")) {
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
										EventType.CREATE_LISTENER_FAIL,endpoint.substring(endpoint.indexOf("configs")+15, 
												endpoint.indexOf("-config")+7) +":    "+attrs.get("name") + " " + 
										GuiUtil.getCommonMessage("operate.createlistenerfail")));
							}else if (endpoint.endsWith("/http")||endpoint.endsWith("/ssl")) {
								String[] strings = endpoint.split("/");
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
										EventType.UPDATE_LISTENER_FAIL,
										endpoint.substring(endpoint.indexOf("configs")+15, 
												endpoint.indexOf("-config")+7) +":    "+strings[strings.length - 2] + " " + 
										GuiUtil.getCommonMessage("operate.updatelistenerfail")));
							}
						} else if (endpoint.contains("/network-listeners/network-listener")&& "delete".equals(method)) {
							// The listener name is the text between "network-listener/", which is
							// 17 characters long, and "?target=". The config name comes from the
							// usual cut.
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_LISTENER_FAIL,endpoint.substring(endpoint.indexOf("configs")+15, 
											endpoint.indexOf("-config")+7) +":    "+endpoint.substring(endpoint.indexOf("network-listener/") + 17, 
													endpoint.indexOf("?target=")) + " " + GuiUtil.getCommonMessage("operate.deletelistenerfail")));
						}  else if (endpoint.endsWith("property.json") && "POST".equals(method)) {
							String[] strings = endpoint.split("/");
							String str = "";
							// strings[length - 2] is the owner of the property list. A
							// web-container owner gets a localized label under its config, and a
							// jmx-connector is checked one segment further back. Any endpoint
							// outside /configs/config is labelled with its URL-decoded owner
							// segment, so "servers/server/s%201/property.json" gives "s 1".
							if (strings[strings.length - 2].equals("web-container")) {
								str = GuiUtil.getCommonMessage("operate."+strings[strings.length - 2])+":    ";
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
										EventType.SAVE_PROP_FAIL,endpoint.substring(endpoint.indexOf("configs")+15, 
												endpoint.indexOf("-config")+7) +":    "+str+ GuiUtil.getCommonMessage("operate.savepropfail")));
							} else if (strings[strings.length - 3].equals("jmx-connector")) {
								str = GuiUtil.getCommonMessage("operate."+strings[strings.length - 3])+":    ";
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
										EventType.SAVE_PROP_FAIL,
										endpoint.substring(endpoint.indexOf("configs")+15, 
												endpoint.indexOf("-config")+7) +":    "+str+ GuiUtil.getCommonMessage("operate.savepropfail")));
							}  else if (!endpoint.contains("/configs/config")) {
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.SAVE_PROP_FAIL,
										URLDecoder.decode(str + strings[strings.length - 2],"UTF-8") + ":    " + GuiUtil
												.getCommonMessage("operate.savepropfail")));
							}
						} else if (endpoint.endsWith("system-properties") && "POST".equals(method)) {
							// System properties of a server or cluster are labelled owner and then
							// the last segment, so "clusters/cluster/c1/system-properties" gives
							// "c1:    system-properties".
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_SYSPROP_FAIL,
									strings[strings.length - 2] + ":    " + strings[strings.length - 1]
											+ GuiUtil.getCommonMessage("operate.savesyspropfail")));
						}
					}
					
				} else {
					
					// The success side follows the same case order with SUCCESS types. Its command
					// section adds longThread cases and also accepts endings of /domain/stop and
					// /domain/restart.
					if (endpoint.contains("resource-ref") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JDBC_SOURCE_SUCCESS, GuiUtil
										.getCommonMessage("operate.deletejdbcsourcesuccess.describe", new Object[] {resName})));
					} else if (endpoint.contains("context-service") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CONTEXT_SERVICE_SUCCESS, GuiUtil
										.getCommonMessage("operate.deletecontext.service.success.describe",	new Object[] {resName})));
					} else if (endpoint.contains("managed-thread-factory") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_MANAGED_THREAD_FACTORY_SUCCESS, GuiUtil.getCommonMessage(
										"operate.deletemanagethread.service.success.describe",	new Object[] {resName})));
					} else if (endpoint.contains("managed-executor-service") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_MANAGED_EXECUTOR_SERVICE_SUCCESS, GuiUtil.getCommonMessage(
										"operate.deletemanagedexecutor.service.success.describe", new Object[] {resName})));
					} else if (endpoint.contains("connector-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CONNECTOR_RESOURCE_SUCCESS,
								GuiUtil.getCommonMessage("operate.deleteconnector.resource.success.describe", new Object[] {resName})));
					} else if (endpoint.contains("admin-object-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_ADMIN_OBJECT_RESOURCE_SUCCESS, GuiUtil.getCommonMessage(
										"operate.deleteadminobjectresource.success.describe", new Object[] {resName})));
					} else if (endpoint.contains("work-security-map") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_WORK_SECURITY_MAP_SUCCESS,
								GuiUtil.getCommonMessage("operate.deleteworksecuritymap.success", new Object[] {endpoint.substring(endpoint.lastIndexOf("/") + 1)})));
					} else if (endpoint.contains("jdbc-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JDBC_SOURCE_SUCCESS, GuiUtil
										.getCommonMessage("operate.deletejdbcsourcesuccess.describe", new Object[] {resName})));
					} else if (endpoint.contains("delete-jms-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JMS_CON_FACTORY_SUCCESS,
								GuiUtil.getCommonMessage("operate.deletejmsconfactory.success.describe", new Object[] {attrs.get("id")})));
					} else if (endpoint.contains("custom-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CUSTOM_RESOURCE_SUCCESS,
								GuiUtil.getCommonMessage("operate.deletecustomresource.success.describe", new Object[] {resName})));
					} else if (endpoint.contains("external-jndi-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_EXTERNAL_RESOURCE_SUCCESS, GuiUtil.getCommonMessage(
										"operate.deleteexternaljndiresource.success.describe",	new Object[] {resName})));
					} else if (endpoint.contains("mail-resource") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_MAIL_RESOURCE_SUCCESS,
								GuiUtil.getCommonMessage("operate.deletemailresource.success.describe",new Object[] {resName})));
					} else if (endpoint.contains("network-listener") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_NETWORK_LISTEN_SUCCESS, 
								GuiUtil.getCommonMessage("operate.deletenetworklisten.success.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ": " +endpoint.substring(endpoint.lastIndexOf("/") + 1, endpoint.lastIndexOf("."))})));
					} else if (endpoint.contains("protocols") && "DELETE".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_PROTOCOL_SUCCESS, 
								GuiUtil.getCommonMessage("operate.deleteprotocol.success.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ": " +endpoint.substring(endpoint.lastIndexOf("/") + 1, endpoint.lastIndexOf("?"))})));
					} else if (endpoint.contains("provider-config") && "POST".equals(method)) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.SAVE_PROVIDERCONFIG_SUCCESS, 
								GuiUtil.getCommonMessage("operate.saveproviderconfig.success.describe",new Object[] {endpoint.substring(endpoint.indexOf("configs")+15, endpoint.indexOf("-config")+7) + ": " + endpoint.substring(endpoint.lastIndexOf("provider-config/")+16, endpoint.lastIndexOf("/"))})));
					} else if (endpoint.contains("resource-ref") && "POST".equals(method)){
						String[] str = endpoint.split("/");
						if ("true".equals(attrs.get("enabled"))) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.ENABLE_SOURCE_SUCCESS, str[str.length - 3] + ":    " + str[str.length - 1]
									+ GuiUtil.getCommonMessage("operate.enablesourcesuccess",
											new Object[] {resName})));
						} else if ("false".equals(attrs.get("enabled"))) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DISABLE_SOURCE_SUCCESS, str[str.length - 3] + ":    " + str[str.length - 1]
									+ GuiUtil.getCommonMessage("operate.disablesourcesuccess",
											new Object[] {resName})));
						}
					}else {
						// This first test matches any POST whose endpoint contains longThread. The
						// later endsWith("longThread") case therefore only sees non-POST requests.
						if(endpoint.contains("longThread") && "POST".equals(method)){
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_LONGTHREAD_SUCESS,str[str.length - 2]
											+ GuiUtil.getCommonMessage("operate.stopLongThreadsuccess")));
						} else if (endpoint.endsWith("start-cluster")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.START_CLUSTER_SUCCESS,str[str.length - 2]
									+ GuiUtil.getCommonMessage("operate.startclustersuccess")));
						} else if (endpoint.endsWith("stop-cluster")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_CLUSTER_SUCCESS,str[str.length - 2]
									+ GuiUtil.getCommonMessage("operate.stopclustersuccess")));
						} else if (endpoint.endsWith("start-instance")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.START_INSTANCE_SUCCESS,	str[str.length - 2]
									+ GuiUtil.getCommonMessage("operate.startinstancesuccess")));
						} else if (endpoint.endsWith("stop-instance")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_INSTANCE_SUCCESS,	str[str.length - 2]
									+ GuiUtil.getCommonMessage("operate.stopinstancesuccess")));
						} else if (endpoint.endsWith("restart-instance")) {
							String[] str = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RESTART_INSTANCE_SUCCESS,	str[str.length - 2]
									+ GuiUtil.getCommonMessage("operate.restartinstancesuccess")));
						} else if (endpoint.endsWith("create-balancer")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_BALANCER_SUCCESS,attrs.get("balancerName") +
									GuiUtil.getCommonMessage("operate.savebalancersuccess")));
						} else if (endpoint.endsWith("start-balancer")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.START_BALANCER_SUCCESS,	attrs.get("balancerName") +
									GuiUtil.getCommonMessage("operate.startbalancersuccess")));
						} else if (endpoint.endsWith("stop-balancer")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_BALANCER_SUCCESS,	attrs.get("balancerName") +
									GuiUtil.getCommonMessage("operate.stopbalancersuccess")));
						} else if (endpoint.endsWith("restart-balancer")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RESTART_BALANCER_SUCCESS,	attrs.get("balancerName") +
									GuiUtil.getCommonMessage("operate.restartbalancersuccess")));
						} else if (endpoint.endsWith("management/domain")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.UPDATE_DOMAIN_PROP_SUCCESS,	
									GuiUtil.getCommonMessage("operate.updatedomainpropsuccess")));
						} else if(endpoint.endsWith("create-password-alias") || endpoint.endsWith("update-password-alias")){
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.CREATE_PWD_ALIAS_SUCCESS,
									GuiUtil.getCommonMessage("operate.createpwdaliasnamesuccess")));
						}else if(endpoint.endsWith("delete-password-alias")){
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_PWD_ALIAS_SUCCESS,
									GuiUtil.getCommonMessage("operate.deletepwdaliasnamesuccess")));
						}else if(endpoint.endsWith("stop-domain") || endpoint.endsWith("/domain/stop")){
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_DOMAIN_SUCCESS,	
									GuiUtil.getCommonMessage("operate.stopdomainsuccess")));
						} else if (endpoint.endsWith("restart-domain") || endpoint.endsWith("/domain/restart")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RESTART_DOMAIN_SUCCESS,GuiUtil.getCommonMessage("operate.restartdomainsuccess")));
						} else if (endpoint.endsWith("rotate-log")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.ROTATE_LOG_SUCCESS,
									GuiUtil.getCommonMessage("operate.rotatelogsuccess")));
						} else if (endpoint.endsWith("recover-transactions")) {
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.RECOVER_TRANS_SUCCESS,strings[strings.length - 2]
											+ GuiUtil.getCommonMessage("operate.recovertransactionssuccess")));
						} else if (endpoint.endsWith("longThread")) {
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.STOP_LONGTHREAD_SUCESS,strings[strings.length - 2]
											+ GuiUtil.getCommonMessage("operate.stopLongThreadsuccess")));
						} else if (endpoint.endsWith("rollback-transaction")) {
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.ROLLBACK_TRANS_SUCCESS,strings[strings.length - 2]
											+ GuiUtil.getCommonMessage("operate.rollbacktransactionssuccess")));
						} else if (endpoint.endsWith("enable-secure-admin")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.ENABLE_SECURE_SUCCESS,
									GuiUtil.getCommonMessage("operate.enablesecuresuccess")));
						} else if (endpoint.endsWith("set-batch-runtime-configuration")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_BATCH_RUNTIME_CONFIGURATION_SUCCESS,
									attrs.get("target") + ":    " + GuiUtil.getCommonMessage("operate.savebatchruntimeconfigurationsuccess")));
						} else if (endpoint.endsWith("create-instance")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_INSTANCE_SUCCESS, attrs.get("name")
									+ GuiUtil.getCommonMessage("operate.saveinstancesuccess")));
						}	else if (endpoint.contains("create-node")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.SAVE_NODE_SUCCESS,
									attrs.get("id") + GuiUtil.getCommonMessage("operate.savenodesuccess")));
						} else if (endpoint.contains("update-node")) {
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.UPDATE_NODE_SUCCESS,
									strings[strings.length - 2] + GuiUtil.getCommonMessage("operate.updatenodesuccess")));
						} else if (endpoint.contains("create-lifecycle-module")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_LIFECYCLE_MODULE_SUCCESS,
									attrs.get("name") + GuiUtil.getCommonMessage("operate.savelifecyclemodulesuccess")));
						} else if (endpoint.contains("delete-profiler")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_PROFILER_SUCCESS,attrs.get("target") + " " +
									GuiUtil.getCommonMessage("operate.deleteprofilersuccess")));
						}  else if (endpoint.contains("jms-host") && "delete".equals(method)) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_JMS_HOST_SUCCESS,endpoint.substring(endpoint.indexOf("configs")+15, 
											endpoint.indexOf("-config")+7) +":    "+endpoint.substring(endpoint.indexOf("jms-host/") + 9, 
													endpoint.indexOf("?target=")) + " " + GuiUtil.getCommonMessage("operate.deletejmshostsuccess")));
						} else if (endpoint.contains("/protocols/protocol")&& "POST".equals(method)) {
							if (endpoint.endsWith("/protocol")) {
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
										EventType.CREATE_LISTENER_SUCCESS,endpoint.substring(endpoint.indexOf("configs")+15, 
												endpoint.indexOf("-config")+7) +":    "+attrs.get("name") + " " + 
										GuiUtil.getCommonMessage("operate.createlistenersuccess")));
							}else if (endpoint.endsWith("/http")||endpoint.endsWith("/ssl")) {
								String[] strings = endpoint.split("/");
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
										EventType.UPDATE_LISTENER_SUCCESS,endpoint.substring(endpoint.indexOf("configs")+15, 
												endpoint.indexOf("-config")+7) +":    "+strings[strings.length - 2]+" "+
										GuiUtil.getCommonMessage("operate.updatelistenersuccess")));
							}
						} else if (endpoint.contains("/network-listeners/network-listener")&& "delete".equals(method)) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_LISTENER_SUCCESS,endpoint.substring(endpoint.indexOf("configs")+15, 
											endpoint.indexOf("-config")+7) +":    "+endpoint.substring(endpoint.indexOf("network-listener/") + 17, 
													endpoint.indexOf("?target=")) + " " + GuiUtil.getCommonMessage("operate.deletelistenersuccess")));
						}  else if (endpoint.endsWith("property.json") && "POST".equals(method)) {
							String[] strings = endpoint.split("/");
							String str = "";
							if (strings[strings.length - 2].equals("web-container")) {
								str = GuiUtil.getCommonMessage("operate."+strings[strings.length - 2])+":    ";
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.SAVE_PROP_SUCCESS,
										endpoint.substring(endpoint.indexOf("configs") + 15, endpoint.indexOf("-config") + 7)
												+ ":    " + str + GuiUtil.getCommonMessage("operate.savepropsuccess")));
							} else if (strings[strings.length - 3].equals("jmx-connector")) {
								str = GuiUtil.getCommonMessage("operate."+strings[strings.length - 3])+":    ";
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.SAVE_PROP_SUCCESS,
										endpoint.substring(endpoint.indexOf("configs") + 15, endpoint.indexOf("-config") + 7)
												+ ":    " + str + GuiUtil.getCommonMessage("operate.savepropsuccess")));
							} else if (!endpoint.contains("/configs/config")) {
								operator.operate(new Event(userName, roleName, request.getRemoteAddr(), EventType.SAVE_PROP_SUCCESS,
										URLDecoder.decode(str + strings[strings.length - 2],"UTF-8") + ":    " + GuiUtil
												.getCommonMessage("operate.savepropsuccess")));
							}
						} else if (endpoint.endsWith("system-properties") && "POST".equals(method)) {
							String[] strings = endpoint.split("/");
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.SAVE_SYSPROP_SUCCESS,
									strings[strings.length - 2] + ":    " + strings[strings.length - 1]
											+ GuiUtil.getCommonMessage("operate.savesyspropsuccess")));
						}
					}
				}
            	// result is set only on this normal path. After an exception, the output is left
            	// unset.
            	handlerCtx.setOutputValue("result", result);
            } catch (Exception ex) {
                // When the request throws, only these four resource DELETE cases are logged. Other
                // endpoints leave no operation-log entry on this path.
                if (endpoint.contains("resource-ref") && "DELETE".equals(method)) {
                    operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
                            EventType.DELETE_JDBC_SOURCE_FAIL,
                            GuiUtil.getCommonMessage("operate.deletejdbcsourcefail.describe", new Object[] {resName})));
                } else if (endpoint.contains("context-service") && "DELETE".equals(method)) {
                    operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
                            EventType.DELETE_CONTEXT_SERVICE_FAIL,
                            GuiUtil.getCommonMessage("operate.deletecontext.service.fail.describe", new Object[] {resName})));
                } else if (endpoint.contains("managed-thread-factory") && "DELETE".equals(method)) {
                    operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
                            EventType.DELETE_MANAGED_THREAD_FACTORY_FAIL,
                            GuiUtil.getCommonMessage("operate.deletemanagethread.service.fail.describe", new Object[] {resName})));
                } else if (endpoint.contains("managed-executor-service") && "DELETE".equals(method)) {
                    operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
                            EventType.DELETE_MANAGED_EXECUTOR_SERVICE_FAIL,
                            GuiUtil.getCommonMessage("operate.deletemanagedexecutor.service.fail.describe", new Object[] {resName})));
                }
                Logger logger = GuiUtil.getLogger();
                if (logger.isLoggable(Level.FINE)) {
                    ex.printStackTrace();
                }
                // The SEVERE record holds the exception message, its cause, and a
                // LOG_REST_REQUEST_INFO text built from the endpoint, attrs after
                // RestUtil.maskOffPassword, and the method.
                GuiUtil.getLogger().log(Level.SEVERE, "{0};\n{1};\n{2}", 
                    new Object[] {ex.getMessage(), ex.getCause(), 
                        GuiUtil.getCommonMessage("LOG_REST_REQUEST_INFO", 
                            new Object[]{endpoint, RestUtil.maskOffPassword(attrs), method })});
                // The user sees only a pointer to the server log, not the exception text.
                GuiUtil.handleError(handlerCtx, GuiUtil.getMessage("msg.error.checkLog"));
                return;
            }
        }
    }    
    
    /*
     * Update a resource by sending a rest 'post' request to the endpoint specified. 
	 * endpoint: the rest 'post' call to update an entity
     * attrs: the payload of the request
     * skipAttrs: a list of attribute name that will not be passed to the request
     * onlyUseAttrs: a list of attribute name that will be passed to the request
     */
    @Handler(id = "updateEntity",
        input = {
        @HandlerInput(name = "attrs", type = Map.class, required=false),
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "skipAttrs", type = List.class),
        @HandlerInput(name = "convertToFalse", type = List.class),
        @HandlerInput(name = "onlyUseAttrs", type = List.class)},
        output = {
        @HandlerOutput(name = "result", type = String.class)
    })
    public static void updateEntity(HandlerContext handlerCtx) {
    	// Follows the createEntity pattern but posts through RestUtil.sendUpdateRequest and skips
    	// response parsing. Success is judged twice: once by exit code for the log, and once by
    	// isSuccess for the page.
    	HttpSession session = (HttpSession)(handlerCtx.getFacesContext().getExternalContext().getSession(false));
		HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext()
				.getRequest();
		String userName = (String) session.getAttribute("userName");
		String roleName = (String) session.getAttribute(SAVED_ROLE);
		ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
		Operator operator = habitat.getService(Operator.class);
		if (roleName == null) {
			roleName = "";
		}
		Map<String, Object> attrs = (Map<String, Object>) handlerCtx.getInputValue("attrs");
        if (attrs == null) {
            attrs = new HashMap();
        }
        // Only name is wrapped as a message argument. It holds null when attrs has no name entry.
        Object[] name = {attrs.get("name")};
        
    	String endpoint = (String) handlerCtx.getInputValue("endpoint");
    	RestResponse response = RestUtil.sendUpdateRequest(endpoint, attrs, (List<String>) handlerCtx.getInputValue("skipAttrs"),
				(List<String>) handlerCtx.getInputValue("onlyUseAttrs"),(List<String>) handlerCtx.getInputValue("convertToFalse"));
    	
    	ActionReport.ExitCode exitCode = ActionReport.ExitCode.FAILURE;
		if (null != response) {
			Map responseMap = response.getResponse();
			if (responseMap.get("data") != null) {
				String exitCodeStr = (String) ((Map) responseMap.get("data")).get("exit_code");
				exitCode = exitCodeStr != null ? ActionReport.ExitCode.valueOf(exitCodeStr)
						: ActionReport.ExitCode.SUCCESS;
			}
		}
		// record the operation log
		if (exitCode != ActionReport.ExitCode.SUCCESS && exitCode != ActionReport.ExitCode.WARNING) {
			// Only connector connection pools and cluster updates are logged here; other endpoints
			// produce no event.
			if (endpoint.contains("connector-connection-pool")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_CONNECTOR_CONNECTION_POOL_FAIL, GuiUtil
								.getCommonMessage("operate.saveconnectorconnectionpool.fail.describe", name)));
			} else if (endpoint.contains("/clusters/cluster")) {
				// The cluster is the final path segment, so "clusters/cluster/c1" gives "c1".
				String[] strings = endpoint.split("/");
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.UPDATE_CLUSTER_FAIL,
						strings[strings.length-1] + GuiUtil.getCommonMessage("operate.updateclusterfail")));
			} 
		} else {
			if (endpoint.contains("connector-connection-pool")) {
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.SAVE_CONNECTOR_CONNECTION_POOL_SUCCESS, GuiUtil
								.getCommonMessage("operate.saveconnectorconnectionpool.success.describe", name)));
			} else if (endpoint.contains("/clusters/cluster")) {
				String[] strings = endpoint.split("/");
				operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
						EventType.UPDATE_CLUSTER_SUCCESS,strings[strings.length-1] + 
						GuiUtil.getCommonMessage("operate.updateclustersuccess")));
			}
		}
		
    	
    	// Checked after logging, so the operation log is written before the page is told the
    	// outcome. On failure, endpoint and attrs go to the SEVERE log, the user gets the
    	// check-the-log message, and result stays unset.
    	if (!response.isSuccess()) {
            GuiUtil.getLogger().log(Level.SEVERE, 
                    GuiUtil.getCommonMessage(
                        "LOG_UPDATE_ENTITY_FAILED", new Object[]{endpoint, attrs}));
            GuiUtil.handleError(handlerCtx, GuiUtil.getMessage("msg.error.checkLog"));
            return;
        }
                
        // On success the output is the endpoint, as in createEntity.
        handlerCtx.setOutputValue("result", endpoint);
    }

    @Handler(id = "deleteCascade",
        input = {
        @HandlerInput(name = "selectedRows", type = List.class, required = true),
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "id", type = String.class, required = true),
        @HandlerInput(name = "cascade", type = String.class, required = false)})
    public static void deleteCascade(HandlerContext handlerCtx) {
    	// Deletes each selected row with its own DELETE request and logs one event per row. The
    	// payload carries cascade only when that input is set.
    	HttpSession session = (HttpSession)(handlerCtx.getFacesContext().getExternalContext().getSession(false));
		HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext()
				.getRequest();
		String userName = (String) session.getAttribute("userName");
		String roleName = (String) session.getAttribute(SAVED_ROLE);
		ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
		Operator operator = habitat.getService(Operator.class);
		if (roleName == null) {
			roleName = "";
		}
		try {
			Map<String, Object> payload = new HashMap<String, Object>();
			String endpoint = (String) handlerCtx.getInputValue("endpoint");
			String id = (String) handlerCtx.getInputValue("id");
			String cascade = (String) handlerCtx.getInputValue("cascade");
			if (cascade != null) {
            	payload.put("cascade", cascade);
            }
			// Each row is a map. Its entry named by id is the resource name in the URL, and its
			// encodedName entry is the label in the log.
			List<Map> selectedRows = (List<Map>) handlerCtx.getInputValue("selectedRows");
			for (Map oneRow : selectedRows) {
				// The row's name is URL-encoded as a single path segment, so "a/b c" becomes
				// "a%2Fb+c" and the request goes to endpoint + "/a%2Fb+c".
				RestResponse response = RestUtil.delete(endpoint + "/" + java.net.URLEncoder.encode((String) oneRow.get(id), "UTF-8"), payload);
				
				ActionReport.ExitCode exitCode = ActionReport.ExitCode.FAILURE;
				if (null != response) {
					Map responseMap = response.getResponse();
					if (responseMap.get("data") != null) {
						String exitCodeStr = (String) ((Map) responseMap.get("data")).get("exit_code");
						exitCode = exitCodeStr != null ? ActionReport.ExitCode.valueOf(exitCodeStr)
								: ActionReport.ExitCode.SUCCESS;
					}
				}
				// Same exit-code rule as createEntity. Only jdbc-connection-pool,
				// connector-connection-pool and resource-adapter-config endpoints are logged.
				if (exitCode != ActionReport.ExitCode.SUCCESS && exitCode != ActionReport.ExitCode.WARNING) {
					if (endpoint.contains("jdbc-connection-pool")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JDBC_CONNECTION_POOL_FAIL, GuiUtil.getCommonMessage(
										"operate.deletejdbcconnectionpoolfail.describe", new Object[] {oneRow.get("encodedName")})));
					} else if (endpoint.contains("connector-connection-pool")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CONNECTOR_CONNECTION_POOL_FAIL, GuiUtil.getCommonMessage(
										"operate.deleteconnectorconnectionpool.fail.describe", new Object[] {oneRow.get("encodedName")})));
					} else if (endpoint.contains("resource-adapter-config")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_RESOURCE_ADAPTER_CONFIG_FAIL, GuiUtil.getCommonMessage(
										"operate.deleteresourceadapterconfig.fail.describe", new Object[] {oneRow.get("encodedName")})));
					} 
				} else {
					if (endpoint.contains("jdbc-connection-pool")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JDBC_CONNECTION_POOL_SUCCESS, GuiUtil.getCommonMessage(
										"operate.deletejdbcconnectionpoolsuccess.describe", new Object[] {oneRow.get("encodedName")})));
					} else if (endpoint.contains("connector-connection-pool")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CONNECTOR_CONNECTION_POOL_SUCCESS, GuiUtil.getCommonMessage(
										"operate.deleteconnectorconnectionpool.success.describe", new Object[] {oneRow.get("encodedName")})));
					} else if (endpoint.contains("resource-adapter-config")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_RESOURCE_ADAPTER_CONFIG_SUCCESS, GuiUtil.getCommonMessage(
										"operate.deleteresourceadapterconfig.success.describe", new Object[] {oneRow.get("encodedName")})));
					} 
				}
				// A failed row adds an error for that row and the loop moves on. An exception
				// instead ends the loop in the outer catch, so later rows are not deleted.
				if (!response.isSuccess()) {
					GuiUtil.handleError(handlerCtx, "Unable to delete the resource " + (String) oneRow.get(id));
				}
			}
		} catch (Exception ex) {
			GuiUtil.handleException(handlerCtx, ex);
		}
    }

    @Handler(id = "deleteClusters",
        input = {
        @HandlerInput(name = "selectedRows", type = List.class, required = true),
        @HandlerInput(name = "endpoint", type = String.class, required = true),
        @HandlerInput(name = "deleteEndpoint", type = String.class, required = true),
        @HandlerInput(name = "id", type = String.class, required = true),
        @HandlerInput(name = "cascade", type = String.class, required = false)})
    public static void deleteClusters(HandlerContext handlerCtx) {
		// For each cluster, posts a deleteCluster call to deleteEndpoint first and then deletes
		// the cluster with its own DELETE. Each row has its own try, so one failing cluster does
		// not stop the rest.
		try {
			Map<String, Object> payload = new HashMap<String, Object>();
			String endpoint = (String) handlerCtx.getInputValue("endpoint");
			String deleteEndpoint = (String) handlerCtx.getInputValue("deleteEndpoint");
			String id = (String) handlerCtx.getInputValue("id");
			String cascade = (String) handlerCtx.getInputValue("cascade");
			if (cascade != null) {
				payload.put("cascade", cascade);
			}
			HttpSession session = (HttpSession) (handlerCtx.getFacesContext().getExternalContext().getSession(false));
			HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext()
					.getRequest();
			ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
			Operator operator = habitat.getService(Operator.class);
			String roleName = (String) session.getAttribute(SAVED_ROLE);
			String userName = (String) session.getAttribute("userName");
			if (roleName == null) 	roleName = "";
			List<Map> selectedRows = (List<Map>) handlerCtx.getInputValue("selectedRows");
			for (Map oneRow : selectedRows) {
				// attrMap is rebuilt for every row, with clusterName taken from the row's name
				// entry.
				Map<String, Object> attrMap = new HashMap<String, Object>(3);
				attrMap.put("clusterName", oneRow.get("name"));
				attrMap.put("method", "deleteCluster");
				try {
					// This call comes first, so the DELETE below is sent only if it returns
					// normally.
					RestUtil.restRequest(deleteEndpoint, attrMap, "post", handlerCtx, false, true);
					RestResponse response = RestUtil.delete(
							endpoint + "/" + java.net.URLEncoder.encode((String) oneRow.get(id), "UTF-8"), payload);
					if (!response.isSuccess()) {
						// On a failed DELETE, the response body is searched for either of two
						// fixed phrases. A match shows an information alert with
						// msg.cluster.deleteErrorR; anything else shows an error alert naming the
						// row. Both paths then log DELETE_CLUSTER_FAIL.
						if (response.getResponseBody().contains("must not contain any instances") || 
								response.getResponseBody().contains("不能包含其他实例")) {
							GuiUtil.prepareAlert("information", 
									GuiUtil.getCommonMessage("log.LogLevelINFO"),GuiUtil.getMessage(
											"msg.cluster.deleteErrorR"));
						} else {
							GuiUtil.prepareAlert("error",
									GuiUtil.getMessage("msg.Error"),
									"不能删除资源 " + (String) oneRow.get(id));
						}
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(), 
								EventType.DELETE_CLUSTER_FAIL,
								oneRow.get("encodedName")+ " " + 
										GuiUtil.getCommonMessage("operate.deleteclusterfail")));
					} else {
						// recorded once the cluster is gone
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_CLUSTER_SUCCESS,
								oneRow.get("encodedName")+ " " + 
										GuiUtil.getCommonMessage("operate.deleteclustersuccess")));
					}
				} catch (Exception ex) {
					// An exception from either request shows its message in an error alert and
					// logs a failure event for that row, and the loop then goes on to the next
					// cluster.
					GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"),
							ex.getMessage());
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.DELETE_CLUSTER_FAIL,
							oneRow.get("encodedName")+ " " +
									GuiUtil.getCommonMessage("operate.deleteclusterfail")));
				}
			}

		} catch (Exception ex) {
			// The outer catch only covers work outside the per-row blocks, such as reading inputs,
			// the session or the Operator.
			GuiUtil.handleException(handlerCtx, ex);
		}
   }

    @Handler(id="deleteConfigCascade",
        input={
            @HandlerInput(name="selectedRows", type=List.class, required=true),
            @HandlerInput(name="id", type=String.class, required=true),
            @HandlerInput(name="endpoint", type=String.class, required=true),
            @HandlerInput(name="target", type=String.class, required=true)
        })
    public static void deleteConfigCascade(HandlerContext handlerCtx){
        // Deletes each selected child of prefix with a DELETE whose payload carries the target,
        // and logs one event per row.
        HttpSession session = (HttpSession) (handlerCtx.getFacesContext().getExternalContext().getSession(false));
        HttpServletRequest request = (HttpServletRequest) handlerCtx.getFacesContext().getExternalContext().getRequest();
        String userName = (String) session.getAttribute("userName");
        String roleName = (String) session.getAttribute(SAVED_ROLE);
        ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
        Operator operator = habitat.getService(Operator.class);
        if(roleName == null ) roleName = "";
        List<Map> selectedRows = (List<Map>) handlerCtx.getInputValue("selectedRows");
        String id = (String) handlerCtx.getInputValue("id");
        String prefix = (String) handlerCtx.getInputValue("endpoint");
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("target", (String)handlerCtx.getInputValue("target"));
        // endpoint is declared outside the loop so that the catch can still use it. If encoding a
        // row's name throws, it still holds the previous row's endpoint, or the empty string for
        // the first row.
        String endpoint = "";
        for (Map oneRow : selectedRows) {
            try {
                endpoint = prefix+"/"+java.net.URLEncoder.encode((String)oneRow.get(id), "UTF-8" );
                // Called with a null handler context and quiet set to false.
                Map result = RestUtil.restRequest(endpoint, payload, "DELETE", null, false);
        	
                ActionReport.ExitCode exitCode = ActionReport.ExitCode.FAILURE;
                if (null != result && result.get("data") != null) {
                    String exitCodeStr = (String) ((Map) result.get("data")).get("exit_code");
                    exitCode = exitCodeStr != null ? ActionReport.ExitCode.valueOf(exitCodeStr)
                            : ActionReport.ExitCode.SUCCESS;
                }
                if (exitCode != ActionReport.ExitCode.SUCCESS && exitCode != ActionReport.ExitCode.WARNING) {
                    // Failure labels are "target: encodedName". Only a virtual-server prefix with
                    // no earlier match gets the config name cut from prefix; for example,
                    // "configs/config/c1-config/http-service/virtual-server" with row name vs1
                    // gives "c1-config:  vs1".
                    if (endpoint.contains("transport")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_TRANSPORT_FAIL,
								GuiUtil.getCommonMessage("operate.deletetransport.fail.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("iiop-listener")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_IIOP_FAIL,
								GuiUtil.getCommonMessage("operate.deleteiiop.fail.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("auth-realm")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_AUTHREALM_FAIL,
								GuiUtil.getCommonMessage("operate.deleteauthrealm.fail.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("audit-module")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_AUDITMOUDLE_FAIL,
								GuiUtil.getCommonMessage("operate.deleteauditmodule.fail.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("jacc-provider")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JACCPROVIDER_FAIL,
								GuiUtil.getCommonMessage("operate.deletejaccprovider.fail.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("thread-pool")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_THREADPOOLS_FAIL,
								GuiUtil.getCommonMessage("operate.deletethreadpools.fail.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else {
						if (prefix.endsWith("virtual-server")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_VIRTUAL_SERVER_FAIL,
									prefix.substring(prefix.indexOf("configs") + 15, prefix.indexOf("-config") + 7)
											+ ":  " + oneRow.get("name") + " "
											+ GuiUtil.getCommonMessage("operate.deletevirtualserverfail")));
						}
					}
                } else {
                	if (endpoint.contains("transport")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_TRANSPORT_SUCCESS,
								GuiUtil.getCommonMessage("operate.deletetransport.success.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("iiop-listener")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_IIOP_SUCCESS,
								GuiUtil.getCommonMessage("operate.deleteiiop.success.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("auth-realm")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_AUTHREALM_SUCCESS,
								GuiUtil.getCommonMessage("operate.deleteauthrealm.success.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("audit-module")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_AUDITMOUDLE_SUCCESS,
								GuiUtil.getCommonMessage("operate.deleteauditmodule.success.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("jacc-provider")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_JACCPROVIDER_SUCCESS,
								GuiUtil.getCommonMessage("operate.deletejaccprovider.success.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else if (endpoint.contains("thread-pool")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_THREADPOOLS_SUCCESS,
								GuiUtil.getCommonMessage("operate.deletethreadpools.success.describe",
										new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
					} else {
						if (prefix.endsWith("virtual-server")) {
							operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
									EventType.DELETE_VIRTUAL_SERVER_SUCCESS,
									endpoint.substring(endpoint.indexOf("configs") + 15, endpoint.indexOf("-config") + 7)
											+ ":  " + oneRow.get("name") + " "
											+ GuiUtil.getCommonMessage("operate.deletevirtualserversuccess")));
						}
					}
                }
			} catch (Exception ex) {
				if (endpoint.contains("transport")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.DELETE_TRANSPORT_FAIL,
							GuiUtil.getCommonMessage("operate.deletetransport.fail.describe",
									new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
				} else if (endpoint.contains("iiop-listener")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.DELETE_IIOP_FAIL,
							GuiUtil.getCommonMessage("operate.deleteiiop.success.describe",
									new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
				} else if (endpoint.contains("auth-realm")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.DELETE_AUTHREALM_FAIL,
							GuiUtil.getCommonMessage("operate.deleteauthrealm.fail.describe",
									new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
				} else if (endpoint.contains("audit-module")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.DELETE_AUDITMOUDLE_FAIL,
							GuiUtil.getCommonMessage("operate.deleteauditmodule.fail.describe",
									new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
				} else if (endpoint.contains("jacc-provider")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.DELETE_JACCPROVIDER_FAIL,
							GuiUtil.getCommonMessage("operate.deletejaccprovider.success.describe",
									new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
				} else if (endpoint.contains("thread-pool")) {
					operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
							EventType.DELETE_THREADPOOLS_FAIL,
							GuiUtil.getCommonMessage("operate.deletethreadpools.fail.describe",
									new Object[] {payload.get("target") + ": " + oneRow.get("encodedName")})));
				} else {
					if (prefix.endsWith("virtual-server")) {
						operator.operate(new Event(userName, roleName, request.getRemoteAddr(),
								EventType.DELETE_VIRTUAL_SERVER_FAIL,
								prefix.substring(prefix.indexOf("configs") + 15, prefix.indexOf("-config") + 7) + ":  "
										+ oneRow.get("name") + " "
										+ GuiUtil.getCommonMessage("operate.deletevirtualserverfail")));
					} 
				}
				// After the event, a SEVERE line records the unencoded path, DELETE and "null", an
				// error alert shows the exception message, and the handler returns. Rows after
				// this one are not deleted.
				GuiUtil.getLogger().severe(GuiUtil.getCommonMessage("LOG_NODE_ACTION_ERROR",
                        new Object[] {prefix+"/"+oneRow.get(id), "DELETE", "null"}));
            	GuiUtil.prepareAlert("error", GuiUtil.getMessage("msg.Error"), ex.getMessage());
                return;
            }
        }
    }

    @Handler(id = "getChildList",
        input = {
        @HandlerInput(name = "parentEndpoint",  type = String.class, required = true),
        @HandlerInput(name = "childType",  type = String.class, required = true),
        @HandlerInput(name = "skipList",   type = List.class),
        @HandlerInput(name = "includeList",  type = List.class),
        @HandlerInput(name = "id", type = String.class, required = true)},
        output = { 
        @HandlerOutput(name = "result", type = List.class)})
    public static void getChildList(HandlerContext handlerCtx) {
        try {
            // Passes the inputs straight to RestUtil.buildChildEntityList and outputs the list it
            // builds; errors go to handleException.
            handlerCtx.setOutputValue("result", 
                RestUtil.buildChildEntityList(
                    handlerCtx,
                    (String) handlerCtx.getInputValue("parentEndpoint"), 
                    (String) handlerCtx.getInputValue("childType"),
                    (List<String>) handlerCtx.getInputValue("skipList"), 
                    (List<String>) handlerCtx.getInputValue("includeList"), 
                    (String) handlerCtx.getInputValue("id")));
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }

    @Handler(id = "getChildListWithSecret",
        input = {
        @HandlerInput(name = "parentEndpoint",  type = String.class, required = true),
        @HandlerInput(name = "childType",  type = String.class, required = true),
        @HandlerInput(name = "skipList",   type = List.class),
        @HandlerInput(name = "includeList",  type = List.class),
        @HandlerInput(name = "id", type = String.class, required = true)},
        output = { 
        @HandlerOutput(name = "result", type = Map.class)})
    public static void getChildListWithSecret(HandlerContext handlerCtx) {
        try {
        	List<Map> listMap = RestUtil.buildChildEntityList(
                    handlerCtx,
                    (String) handlerCtx.getInputValue("parentEndpoint"), 
                    (String) handlerCtx.getInputValue("childType"),
                    (List<String>) handlerCtx.getInputValue("skipList"), 
                    (List<String>) handlerCtx.getInputValue("includeList"), 
                    (String) handlerCtx.getInputValue("id"));
        	// Maps each child's name to a full URL made by joining the session's REST_URL,
        	// parentEndpoint, childType and the name with "/". REST_URL "R", parentEndpoint "p",
        	// childType "c" and child "x" give "R/p/c/x". A later child with the same name
        	// replaces an earlier one.
        	Map reMap = new HashMap();
        	for(Map map : listMap){
        		String key = (String) map.get("name");
        		String value = GuiUtil.getSessionValue("REST_URL") + "/" + (String) handlerCtx.getInputValue("parentEndpoint")+
        				"/"+(String) handlerCtx.getInputValue("childType") +"/" + key;
        		reMap.put(key, value);
        	}
            handlerCtx.setOutputValue("result", reMap);
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }
    
    /*
     * this handler send REST request to the given endpoint with given parameters and 
     * retrieve children entities of certain target
     * endpoint: REST endpoint to get certain type of children entities
     * attrs: payload to send
     * id: the primary key of the children entities
     * result: the names of the children entities with the same type and of certain target
     */
    @Handler(id = "getChildrenNameFromListCmd",
        input = {
        @HandlerInput(name = "endpoint",  type = String.class, required = true),
        @HandlerInput(name = "attrs",  type = Map.class, required = false),
        @HandlerInput(name = "id", type = String.class, required = true)},
        output = { 
        @HandlerOutput(name = "result", type = List.class)})
    public static void getChildrenNameFromListCmd(HandlerContext handlerCtx) {
        try {
        	String endpoint = (String) handlerCtx.getInputValue("endpoint");
        	Map attrs = (Map) handlerCtx.getInputValue("attrs");
        	String id = (String) handlerCtx.getInputValue("id");
        	List result = new ArrayList();
        	// Without a proxy for the endpoint, no request is made and the output is an empty
        	// list.
        	if(RestUtil.doesProxyExist(endpoint)) {
	        	Map responseMap = RestUtil.restRequest(endpoint, attrs, "get", null, false);
	        	
	        	// Reads data.children and collects each child's value under the id key. A missing
	        	// data or children entry leaves the list empty.
	        	Map data = (Map) responseMap.get("data");
	        	if(data != null) {
		        	List<Map> children = (List) data.get("children");
		          if(children != null) {
			          for(Map oneChild : children) {
			          	  result.add(oneChild.get(id));
			          }
		          }
		        }
        	}
        	// Sorted by natural order, so the collected id values must be mutually comparable,
        	// such as strings.
        	Collections.sort(result);
        	handlerCtx.setOutputValue("result", result);
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }

		@Handler(id = "changeDataSourceLookupName",
        input = {
            @HandlerInput(name = "oldResult", type = List.class, required = true),
            @HandlerInput(name = "attrs", type = Map.class, required = true)},
        output = {
            @HandlerOutput(name = "result", type = List.class)})
    public static void changeDataSourceLookupName(HandlerContext handlerCtx) {
	    try {
	    	Map attrs = (Map) handlerCtx.getInputValue("attrs");
	    	// The input list is changed in place and then returned, so oldResult must be a
	    	// modifiable list.
	    	List result = (List) handlerCtx.getInputValue("oldResult");
	    	// Moves the chosen lookup name to the front when it is in the list. For example,
	    	// ["a","b"] with dataSourceLookupName "b" gives ["b","a"].
	    	if((null != attrs.get("dataSourceLookupName")) && result.contains(attrs.get("dataSourceLookupName"))) {
				result.remove(attrs.get("dataSourceLookupName"));
				result.add(0, attrs.get("dataSourceLookupName"));
			} else {
				// Without a listed choice, target server puts jdbc/__TimerPool first and any other
				// target puts jdbc/__default first. Removing before adding keeps the name from
				// appearing twice, and the default is added even if it was absent.
				if("server".equals(attrs.get("target"))) {
					result.remove("jdbc/__TimerPool");
					result.add(0, "jdbc/__TimerPool");
				} else {
					result.remove("jdbc/__default");
					result.add(0, "jdbc/__default");
				}
			}
			handlerCtx.setOutputValue("result", result);
	    } catch (Exception ex) {
	    	GuiUtil.handleException(handlerCtx, ex);
	    }
	}

    @Handler(id = "getChildrenNamesList",
        input = {
        @HandlerInput(name = "endpoint",  type = String.class, required = true),
        @HandlerInput(name = "attrs",  type = Map.class, required = false)},
        output = { 
        @HandlerOutput(name = "result", type = List.class)})
    public static void getChildrenNamesList(HandlerContext handlerCtx) {
        try {
        	// Only the child map's keys are kept. They are copied into a new list and sorted by
        	// natural order.
        	List list = new ArrayList(RestUtil.getChildMap(
        			(String) handlerCtx.getInputValue("endpoint"),
        			(Map) handlerCtx.getInputValue("attrs")).keySet());
        	Collections.sort(list);
        	handlerCtx.setOutputValue("result", list);
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }

    @Handler(id = "addPoolNames",
    input = {
            @HandlerInput(name = "poolNameArray", type = String[].class),
            @HandlerInput(name = "map", type = Map.class)},
    output = {
            @HandlerOutput(name = "result", type = boolean.class)})
    public static void addPoolNames(HandlerContext handlerCtx) {
        try {
            String[] poolNames = (String[])handlerCtx.getInputValue("poolNameArray");
            Map<String, Object> map = (HashMap)handlerCtx.getInputValue("map");
            // The joined names are stored in map before the empty check, so map's poolNames entry
            // is written even when the handler then outputs false.
            map.put("poolNames", StringUtils.cat(",", poolNames));
            // An empty selection shows an information alert and outputs false, and the page can
            // use that to stop.
            if (poolNames.length == 0) {
            	GuiUtil.prepareAlert("information", GuiUtil.getCommonMessage("log.LogLevelINFO"), "至少选中一个连接池");
    			handlerCtx.setOutputValue("result", false);
    			return;
    		}
        } catch (Exception ex) {
            // Any exception, including one from a null array or map, is passed to handleException
            // and the output is false.
            GuiUtil.handleException(handlerCtx, ex);
            handlerCtx.setOutputValue("result", false);
            return;
        }
        handlerCtx.setOutputValue("result", true);
    }

    @Handler(id = "changePoolNames",
    input = {
            @HandlerInput(name = "poolNames", type = String.class)},
    output = {
            @HandlerOutput(name = "result", type = String[].class)})
    public static void changePoolNames(HandlerContext handlerCtx) {
        try {
            String poolNames = (String)handlerCtx.getInputValue("poolNames");
            // A null string yields an empty array. Otherwise the string is split on commas, so
            // "p1,p2" gives {"p1","p2"} and "" gives {""}.
            handlerCtx.setOutputValue("result", poolNames == null ? new String[0] : poolNames.split(","));
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }

    @Handler(id = "getPoolList",
        input = {@HandlerInput(name = "poolNames", type = String.class, required = true)},
        output = {@HandlerOutput(name = "result", type = List.class)})
    public static void getPoolList(HandlerContext handlerCtx) {
        try {
            String poolNames = (String)handlerCtx.getInputValue("poolNames");
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that
            // callers can add to and remove from. A null poolNames throws and goes to
            // handleException.
            handlerCtx.setOutputValue("result",new ArrayList<String>(Arrays.asList(poolNames.split(","))));
        } catch (Exception ex) {
            GuiUtil.handleException(handlerCtx, ex);
        }
    }

    @Handler(id = "encodeUrl",
        input = {
            @HandlerInput(name = "base", type = String.class, required = true),
            @HandlerInput(name = "resourceName", type = String.class, required = true)
        },
        output = {
            @HandlerOutput(name = "url", type = String.class)
        })
        public static void encodeUrl(HandlerContext handlerCtx) {
        // Delegates to RestUtil.appendEncodedSegment; this handler has no exception handling.
        handlerCtx.setOutputValue("url", RestUtil.appendEncodedSegment((String) handlerCtx.getInputValue("base"),
                (String) handlerCtx.getInputValue("resourceName")));
    }

    @Handler(id = "createCSRFToken",
    output={@HandlerOutput(name = "result", type = String.class)})
    public static void createCSRFToken(HandlerContext handlerCtx){
    	FacesContext facesContext = handlerCtx.getFacesContext();
    	ExternalContext extContext = facesContext.getExternalContext();
    	Map<String,Object> map = extContext.getSessionMap();
    	// A new token is made on every call and replaces any earlier "_csrf" value in the session
    	// map. It is the decimal form of a SecureRandom integer from 0 to 2^128 - 1, so its length
    	// varies from call to call.
    	SecureRandom sr = new SecureRandom();
    	String csrf = new BigInteger(128, sr).toString();
    	map.put("_csrf", csrf);
    	handlerCtx.setOutputValue("result", csrf);
    }

    @Handler(id = "ifNeedCaptcha")
    public static void ifNeedCaptcha(HandlerContext handlerCtx) {
        FacesContext facesContext = handlerCtx.getFacesContext();
        ExternalContext extContext = facesContext.getExternalContext();
        Map<String, Object> map = extContext.getSessionMap();
        ServletContext context = (ServletContext)extContext.getContext();
        // Copies the web application's init parameter into the session as captchaDisabled on every
        // call. ServletContext.getInitParameter returns null when that parameter is not
        // configured.
        map.put("captchaDisabled", context.getInitParameter("com.fensalor.CAPTCHA_DISABLED"));
    }
}
