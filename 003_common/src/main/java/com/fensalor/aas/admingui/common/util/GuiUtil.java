package com.fensalor.aas.admingui.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.faces.context.FacesContext;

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
}
