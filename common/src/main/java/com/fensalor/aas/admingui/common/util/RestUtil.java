package com.fensalor.aas.admingui.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jsftemplating.layout.descriptors.handler.HandlerContext;

/**
 * Requests to the server's admin REST interface. Endpoints are whole URLs. GET and DELETE send the
 * attributes as query parameters, POST and PUT as a JSON object. An answer's JSON carries
 * "exit_code", "message", "extraProperties" (with "entity" for an entity's attributes and
 * "childResources" for its children's URLs by name) and, for list commands, "children".
 */
public class RestUtil {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static Map<String, Object> restRequest(String endpoint, Map<String, Object> attrs, String method,
            HandlerContext handlerCtx, boolean quiet) {
        return restRequest(endpoint, attrs, method, handlerCtx, quiet, true);
    }

    /**
     * Sends the request and returns the answer as {@link RestResponse#getResponse()} gives it; a
     * failure is shown on the page (unless quiet or there is no handler context) and thrown when
     * throwException is true.
     */
    public static Map<String, Object> restRequest(String endpoint, Map<String, Object> attrs, String method,
            HandlerContext handlerCtx, boolean quiet, boolean throwException) {
        return parseResponse(send(method, endpoint, attrs, null), handlerCtx, endpoint, attrs, quiet, throwException);
    }

    public static RestResponse get(String endpoint) {
        return send("GET", endpoint, null, null);
    }

    public static RestResponse delete(String endpoint, Map<String, Object> attrs) {
        return send("DELETE", endpoint, attrs, null);
    }

    public static RestResponse sendCreateRequest(String endpoint, Map<String, Object> attrs, List<String> skipAttrs,
            List<String> onlyUseAttrs, List<String> convertToFalse) {
        return send("POST", endpoint, buildPayload(attrs, skipAttrs, onlyUseAttrs, convertToFalse), null);
    }

    public static RestResponse sendUpdateRequest(String endpoint, Map<String, Object> attrs, List<String> skipAttrs,
            List<String> onlyUseAttrs, List<String> convertToFalse) {
        return send("POST", endpoint, buildPayload(attrs, skipAttrs, onlyUseAttrs, convertToFalse), null);
    }

    /** POSTs the attributes with the current page's URL as the Referer header. */
    public static RestResponse postWithReferer(String endpoint, Map<String, Object> attrs) {
        FacesContext fc = FacesContext.getCurrentInstance();
        String referer = endpoint;
        if (fc != null && fc.getExternalContext().getRequest() instanceof HttpServletRequest) {
            referer = String.valueOf(((HttpServletRequest) fc.getExternalContext().getRequest()).getRequestURL());
        }
        return send("POST", endpoint, attrs, referer);
    }

    /**
     * Null attributes and those in skipAttrs are left out; with onlyUseAttrs only those are sent;
     * each name in convertToFalse that has no value is sent as "false".
     */
    static Map<String, Object> buildPayload(Map<String, Object> attrs, List<String> skipAttrs,
            List<String> onlyUseAttrs, List<String> convertToFalse) {
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        if (attrs != null) {
            for (Map.Entry<String, Object> e : attrs.entrySet()) {
                if (e.getValue() == null || (skipAttrs != null && skipAttrs.contains(e.getKey()))
                        || (onlyUseAttrs != null && !onlyUseAttrs.contains(e.getKey()))) {
                    continue;
                }
                payload.put(e.getKey(), e.getValue());
            }
        }
        if (convertToFalse != null) {
            for (String name : convertToFalse) {
                if (payload.get(name) == null) payload.put(name, "false");
            }
        }
        return payload;
    }

    /**
     * The response as a map. A failed or missing response is logged, shown on the page unless
     * quiet (or without a handler context), and thrown when throwException is true.
     */
    public static Map<String, Object> parseResponse(RestResponse response, HandlerContext handlerCtx, String endpoint,
            Map<String, Object> attrs, boolean quiet, boolean throwException) {
        if (response != null && response.isSuccess()) {
            return response.getResponse();
        }
        String message = "no answer from " + endpoint;
        Map<String, Object> result = new HashMap<String, Object>();
        if (response != null) {
            result = response.getResponse();
            Map<?, ?> data = (Map<?, ?>) result.get("data");
            message = data != null && data.get("message") != null ? String.valueOf(data.get("message"))
                    : response.getResponseBody();
        }
        GuiUtil.getLogger().log(Level.SEVERE, "{0}: {1} {2}", new Object[] { message, endpoint, maskOffPassword(attrs) });
        if (!quiet && handlerCtx != null) {
            GuiUtil.handleError(handlerCtx, message);
        }
        if (throwException) {
            throw new RuntimeException(message);
        }
        return result;
    }

    /** What the endpoint's default values are: the attributes of the entity it names. */
    public static Map<String, String> buildDefaultValueMap(String endpoint) {
        Map<String, String> defaults = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : getEntityAttrs(endpoint, "entity").entrySet()) {
            if (e.getValue() != null) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return defaults;
    }

    /** The map under the key in the entity's extraProperties; throws when the entity is missing. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getEntityAttrs(String endpoint, String key) {
        Map<String, Object> result = restRequest(endpoint, null, "GET", null, true, true);
        Map<String, Object> extra = (Map<String, Object>) ((Map<String, Object>) result.get("data")).get("extraProperties");
        Map<String, Object> attrs = extra == null ? null : (Map<String, Object>) extra.get(key);
        return attrs == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attrs);
    }

    public static Map<String, String> getChildMap(String endpoint) {
        return getChildMap(endpoint, null);
    }

    /** The children's URLs by name, sorted by name; empty when the endpoint has none or is missing. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getChildMap(String endpoint, Map<String, Object> attrs) {
        Map<String, String> children = new TreeMap<String, String>();
        RestResponse response = send("GET", endpoint, attrs, null);
        if (response.isSuccess()) {
            Map<String, Object> data = (Map<String, Object>) response.getResponse().get("data");
            Map<String, Object> extra = data == null ? null : (Map<String, Object>) data.get("extraProperties");
            if (extra != null && extra.get("childResources") != null) {
                ((Map<String, Object>) extra.get("childResources")).forEach((k, v) -> children.put(k, String.valueOf(v)));
            }
        }
        return children;
    }

    /**
     * The entities of a type under a parent, each as its attributes plus "encodedName" (the
     * URL-encoded value of the id attribute) and "selected" (false). The parent is given relative to
     * the session's REST_URL. Children named in skipList are left out; with includeList only those
     * named in it are kept.
     */
    @SuppressWarnings("rawtypes")
    public static List<Map> buildChildEntityList(HandlerContext handlerCtx, String parentEndpoint,
            String childType, List<String> skipList, List<String> includeList, String id) throws Exception {
        String endpoint = GuiUtil.getSessionValue("REST_URL") + "/" + parentEndpoint + "/" + childType;
        List<Map> list = new ArrayList<Map>();
        for (Map.Entry<String, String> child : getChildMap(endpoint).entrySet()) {
            if ((skipList != null && skipList.contains(child.getKey()))
                    || (includeList != null && !includeList.contains(child.getKey()))) {
                continue;
            }
            Map<String, Object> attrs = getEntityAttrs(child.getValue(), "entity");
            Object name = attrs.containsKey(id) ? attrs.get(id) : child.getKey();
            attrs.put("encodedName", URLEncoder.encode(String.valueOf(name), "UTF-8"));
            attrs.put("selected", false);
            list.add(attrs);
        }
        return list;
    }

    public static boolean doesProxyExist(String endpoint) {
        return get(endpoint).isSuccess();
    }

    /** The base with the name appended as one URL-encoded path segment. */
    public static String appendEncodedSegment(String base, String segment) {
        try {
            return base + "/" + URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the attributes with the value of every attribute named like a password masked. */
    public static Map<String, Object> maskOffPassword(Map<String, Object> attrs) {
        Map<String, Object> masked = new HashMap<String, Object>();
        if (attrs != null) {
            attrs.forEach((k, v) -> masked.put(k, k.toLowerCase().contains("password") ? "*******" : v));
        }
        return masked;
    }

    private static RestResponse send(String method, String endpoint, Map<String, Object> attrs, String referer) {
        method = method.toUpperCase();
        try {
            boolean body = method.equals("POST") || method.equals("PUT");
            StringBuilder url = new StringBuilder(endpoint);
            if (!body && attrs != null && !attrs.isEmpty()) {
                char sep = endpoint.contains("?") ? '&' : '?';
                for (Map.Entry<String, Object> e : attrs.entrySet()) {
                    if (e.getValue() == null) continue;
                    url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    sep = '&';
                }
            }
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.toString()))
                    .header("Accept", "application/json");
            if (referer != null) request.header("Referer", referer);
            if (body) {
                request.header("Content-Type", "application/json").method(method,
                        HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(attrs == null ? Map.of() : attrs)));
            } else {
                request.method(method, HttpRequest.BodyPublishers.noBody());
            }
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return new RestResponse(response.statusCode(), response.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot reach " + endpoint + ": " + e.getMessage(), e);
        }
    }
}
