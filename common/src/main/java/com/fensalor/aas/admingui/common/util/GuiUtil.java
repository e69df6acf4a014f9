package com.fensalor.aas.admingui.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.context.FacesContext;

import com.sun.jsftemplating.layout.descriptors.handler.HandlerContext;

/**
 * Helpers of the console's pages: locale, logger and messages.
 */
public class GuiUtil {

    public static final String COMMON_BUNDLE = "com.fensalor.aas.common.admingui.Strings";

    private static final Logger logger = Logger.getLogger("com.fensalor.aas.admingui");

    /** The locale of the current request, else the JVM's default. */
    public static Locale getLocale() {
        FacesContext context = FacesContext.getCurrentInstance();
        if (context != null && context.getExternalContext() != null) {
            Locale locale = context.getExternalContext().getRequestLocale();
            if (locale != null) return locale;
        }
        return Locale.getDefault();
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * The message of the key in the common bundle, its {0}, {1}, ... filled from args; the key
     * itself when the bundle has no such message.
     */
    public static String getCommonMessage(String key, Object... args) {
        try {
            String message = ResourceBundle.getBundle(COMMON_BUNDLE, getLocale()).getString(key);
            return args == null || args.length == 0 ? message : MessageFormat.format(message, args);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static boolean isEmpty(String test) {
        return test == null || test.trim().isEmpty();
    }

    /** The messages of the pages come from the same bundle. */
    public static String getMessage(String key) {
        return getCommonMessage(key);
    }

    /** The value in the current session, or null outside a request. */
    public static Object getSessionValue(String key) {
        FacesContext context = FacesContext.getCurrentInstance();
        return context == null ? null : context.getExternalContext().getSessionMap().get(key);
    }

    /**
     * Puts an alert for the page in the request: "alertType" (error, warning, information),
     * "alertSummary" and "alertDetail".
     */
    public static void prepareAlert(String type, String summary, String detail) {
        FacesContext context = FacesContext.getCurrentInstance();
        if (context == null) {
            logger.warning(type + ": " + summary + ": " + detail);
            return;
        }
        Map<String, Object> request = context.getExternalContext().getRequestMap();
        request.put("alertType", type);
        request.put("alertSummary", summary);
        request.put("alertDetail", detail);
    }

    /** An error alert with the exception's message. */
    public static void prepareException(HandlerContext handlerCtx, Throwable ex) {
        logger.log(Level.FINE, ex.getMessage(), ex);
        prepareAlert("error", getMessage("msg.Error"), ex.getMessage());
    }

    /** An error alert with the detail, and the page is shown again. */
    public static void handleError(HandlerContext handlerCtx, String detail) {
        prepareAlert("error", getMessage("msg.Error"), detail);
        if (handlerCtx != null && handlerCtx.getFacesContext() != null) {
            handlerCtx.getFacesContext().renderResponse();
        }
    }

    public static void handleException(HandlerContext handlerCtx, Throwable ex) {
        logger.log(Level.INFO, ex.getMessage(), ex);
        handleError(handlerCtx, ex.getMessage());
    }
}
