/*
 * Imitates the JSF FacesContext and ExternalContext that jsftemplating handlers run against, with
 * plain maps for the session, request and application scopes and proxies over those maps for the
 * servlet session, request and context. invoke clears the request map before each run, so the
 * outputs and the alert come only from the latest handler call.
 */
package com.fensalor.stubs;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jsftemplating.layout.LayoutDefinitionManager;
import com.sun.jsftemplating.layout.descriptors.handler.Handler;
import com.sun.jsftemplating.layout.descriptors.handler.HandlerContextImpl;
import com.sun.jsftemplating.layout.descriptors.handler.HandlerDefinition;
import com.sun.jsftemplating.layout.descriptors.handler.IODescriptor;
import com.sun.jsftemplating.util.TypeConverter;

/**
 * STAND-IN for the console, the host program that runs the pages' handlers. It looks a handler up
 * by its id in jsftemplating's registry (the Handler.map files on the class path), sets its inputs
 * and calls Handler.invoke with a plain FacesContext/ExternalContext: the session holds REST_URL,
 * userName, Saved_Role and Saved_Subject, the request comes from 127.0.0.1. Outputs land in the
 * request map, where the alert of GuiUtil.prepareAlert is too. Array inputs given as Object[] or as
 * a List are converted for String[] inputs, as the console does.
 * A value that starts with '{', '[' or '"' is read as JSON, integral numbers as Long as the
 * project's REST reader gives them. Array outputs print their items; when the handler throws, the
 * alert and the exception's message are printed and the exit code is 1.
 *
 * Start: java -cp "stubs/target/classes:stubs/target/lib/*:common/target/classes:common/target/lib/*"
 *   -Dcom.fensalor.aas.instanceRoot=DIR com.fensalor.stubs.ConsoleStub REST_URL USER ROLE HANDLER-ID [name=value ...]
 */
public class ConsoleStub extends FacesContext {

    private final Map<String, Object> session = new HashMap<String, Object>();
    private final Map<String, Object> request = new HashMap<String, Object>();
    private final Map<String, Object> application = new HashMap<String, Object>();
    private final Map<String, String> initParameters = new HashMap<String, String>();
    private boolean renderResponse;
    private final External external = new External();

    public ConsoleStub(String restUrl, String userName, String role) {
        session.put("REST_URL", restUrl);
        session.put("userName", userName);
        session.put("Saved_Role", role);
        // The saved subject holds the user's group principals: here the role.
        Subject subject = new Subject();
        subject.getPrincipals().add(() -> role);
        session.put("Saved_Subject", subject);
        setCurrentInstance(this);
        // jsftemplating hands array inputs over as Object[]; the console converts them for String[] inputs.
        TypeConverter.registerTypeConversion(this, String[].class, value -> value instanceof List
                ? ((List<?>) value).stream().map(String::valueOf).toArray(String[]::new) : value instanceof Object[]
                ? Arrays.stream((Object[]) value).map(String::valueOf).toArray(String[]::new) : value);
    }

    public static void main(String[] args) throws Exception {
        ConsoleStub console = new ConsoleStub(args[0], args[1], args[2]);
        Map<String, Object> inputs = new LinkedHashMap<String, Object>();
        for (int i = 4; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            inputs.put(kv[0], kv[1].matches("(?s)[\\[{\"].*")
                    ? new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS).readValue(kv[1], Object.class) : kv[1]);
        }
        Exception failure = null;
        try {
            console.invoke(args[3], inputs).forEach((k, v) -> System.out.println("output " + k + " = "
                    + (v instanceof Object[] ? Arrays.toString((Object[]) v) : v)));
        } catch (Exception e) {
            failure = e;
        }
        if (console.getAlert() != null) System.out.println("alert " + console.getAlert());
        if (failure != null) {
            Throwable cause = failure;
            while (cause.getCause() != null) cause = cause.getCause();
            System.out.println("exception " + cause.getMessage());
            System.exit(1);
        }
    }

    /** Runs the handler with the inputs; returns its outputs by name. */
    public Map<String, Object> invoke(String id, Map<String, Object> inputs) throws Exception {
        setCurrentInstance(this);
        request.clear();
        renderResponse = false;
        HandlerDefinition def = LayoutDefinitionManager.getGlobalHandlerDefinition(id);
        if (def == null) {
            throw new IllegalArgumentException("no handler " + id);
        }
        Handler handler = new Handler(def);
        inputs.forEach(handler::setInputValue);
        for (String output : def.getOutputDefs().keySet()) {
            handler.setOutputMapping(output, "out." + output, "attribute");
        }
        HandlerContextImpl context = new HandlerContextImpl(this, null, null, "command");
        context.setHandler(handler);
        handler.invoke(context);
        Map<String, Object> outputs = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, IODescriptor> output : def.getOutputDefs().entrySet()) {
            if (request.containsKey("out." + output.getKey())) outputs.put(output.getKey(), request.get("out." + output.getKey()));
        }
        return outputs;
    }

    /** "type: summary: detail" of the alert the handler prepared, or null. */
    public String getAlert() {
        return request.get("alertType") == null ? null
                : request.get("alertType") + ": " + request.get("alertSummary") + ": " + request.get("alertDetail");
    }

    public Map<String, Object> getSession() {
        return session;
    }

    public Map<String, String> getInitParameters() {
        return initParameters;
    }

    public boolean getRenderResponse() {
        return renderResponse;
    }

    public void renderResponse() {
        renderResponse = true;
    }

    public ExternalContext getExternalContext() {
        return external;
    }

    /**
     * This stub returns null, whereas JSF returns the running Application.
     */
    public Application getApplication() {
        return null;
    }

    public Iterator<String> getClientIdsWithMessages() {
        return Collections.emptyIterator();
    }

    public FacesMessage.Severity getMaximumSeverity() {
        return null;
    }

    /**
     * In this stub the list stays empty even after addMessage, which only puts the summary in the
     * request map under "message." plus the client id; JSF queues the message so that getMessages
     * returns it.
     */
    public Iterator<FacesMessage> getMessages() {
        return Collections.emptyIterator();
    }

    public Iterator<FacesMessage> getMessages(String clientId) {
        return Collections.emptyIterator();
    }

    public void addMessage(String clientId, FacesMessage message) {
        request.put("message." + clientId, message.getSummary());
    }

    public RenderKit getRenderKit() {
        return null;
    }

    /**
     * In this stub this is always false, even after responseComplete(), while JSF keeps the flag
     * set once it is called.
     */
    public boolean getResponseComplete() {
        return false;
    }

    public void responseComplete() {
    }

    public ResponseStream getResponseStream() {
        return null;
    }

    public void setResponseStream(ResponseStream responseStream) {
    }

    public ResponseWriter getResponseWriter() {
        return null;
    }

    public void setResponseWriter(ResponseWriter responseWriter) {
    }

    public UIViewRoot getViewRoot() {
        return null;
    }

    public void setViewRoot(UIViewRoot root) {
    }

    public void release() {
        setCurrentInstance(null);
    }

    /** A proxy of the servlet interface whose named methods answer from the map. */
    private static <T> T servlet(Class<T> type, Map<String, java.util.function.Function<Object[], Object>> methods) {
        // Any servlet method not named in the map throws UnsupportedOperationException, where a
        // real container implements every one of them.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            java.util.function.Function<Object[], Object> f = methods.get(m.getName());
            if (f == null) throw new UnsupportedOperationException(m.getName());
            return f.apply(args);
        }));
    }

    private class External extends ExternalContext {
        private final HttpSession httpSession = servlet(HttpSession.class, Map.of(
                "getAttribute", a -> session.get(a[0]),
                "setAttribute", a -> session.put((String) a[0], a[1]),
                "removeAttribute", a -> session.remove(a[0])));
        private final HttpServletRequest httpRequest = servlet(HttpServletRequest.class, Map.of(
                "getRemoteAddr", a -> "127.0.0.1",
                "getRequestURL", a -> new StringBuffer("http://127.0.0.1/common/index.jsf"),
                "getSession", a -> httpSession,
                "getAttribute", a -> request.get(a[0]),
                "setAttribute", a -> request.put((String) a[0], a[1])));
        private final ServletContext servletContext = servlet(ServletContext.class, Map.of(
                "getInitParameter", a -> initParameters.get(a[0])));

        public Map<String, Object> getApplicationMap() {
            return application;
        }

        public Map<String, Object> getSessionMap() {
            return session;
        }

        public Map<String, Object> getRequestMap() {
            return request;
        }

        /**
         * The create argument is ignored and the session is always returned, whereas JSF gives
         * null for false when no session exists.
         */
        public Object getSession(boolean create) {
            return httpSession;
        }

        public Object getRequest() {
            return httpRequest;
        }

        public Object getContext() {
            return servletContext;
        }

        public String getInitParameter(String name) {
            return initParameters.get(name);
        }

        public Map<String, String> getInitParameterMap() {
            return initParameters;
        }

        /**
         * In this stub this is the JVM's default locale, not the locale the client asked for as in
         * JSF.
         */
        public Locale getRequestLocale() {
            return Locale.getDefault();
        }

        public Iterator<Locale> getRequestLocales() {
            return List.of(Locale.getDefault()).iterator();
        }

        public String getRemoteUser() {
            return (String) session.get("userName");
        }

        public Principal getUserPrincipal() {
            return () -> (String) session.get("userName");
        }

        /**
         * The role is compared only with Saved_Role in the session, not checked by a container as
         * in JSF.
         */
        public boolean isUserInRole(String role) {
            return role.equals(session.get("Saved_Role"));
        }

        public void log(String message) {
            System.err.println(message);
        }

        public void log(String message, Throwable t) {
            System.err.println(message + ": " + t);
        }

        public void dispatch(String path) {
            throw new UnsupportedOperationException("dispatch");
        }

        /**
         * This stub only records the URL in the request map under "redirect"; JSF sends the
         * redirect to the client and completes the response.
         */
        public void redirect(String url) {
            request.put("redirect", url);
        }

        public String encodeActionURL(String url) {
            return url;
        }

        public String encodeNamespace(String name) {
            return name;
        }

        public String encodeResourceURL(String url) {
            return url;
        }

        public String encodeWebsocketURL(String url) {
            return url;
        }

        public String getAuthType() {
            return null;
        }

        public String getRequestContextPath() {
            return "";
        }

        public Map<String, Object> getRequestCookieMap() {
            return Collections.emptyMap();
        }

        public Map<String, String> getRequestHeaderMap() {
            return Collections.emptyMap();
        }

        public Map<String, String[]> getRequestHeaderValuesMap() {
            return Collections.emptyMap();
        }

        public Map<String, String> getRequestParameterMap() {
            return Collections.emptyMap();
        }

        public Iterator<String> getRequestParameterNames() {
            return Collections.emptyIterator();
        }

        public Map<String, String[]> getRequestParameterValuesMap() {
            return Collections.emptyMap();
        }

        public String getRequestPathInfo() {
            return null;
        }

        public String getRequestServletPath() {
            return "/common/index.jsf";
        }

        /**
         * Resources come from the context class loader with the leading slash dropped, not from
         * the web application's root as in JSF.
         */
        public URL getResource(String path) {
            return Thread.currentThread().getContextClassLoader().getResource(path.replaceFirst("^/", ""));
        }

        public InputStream getResourceAsStream(String path) {
            return Thread.currentThread().getContextClassLoader().getResourceAsStream(path.replaceFirst("^/", ""));
        }

        public Set<String> getResourcePaths(String path) {
            return Collections.emptySet();
        }

        public Object getResponse() {
            return null;
        }
    }
}
