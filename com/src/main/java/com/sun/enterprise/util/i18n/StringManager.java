package com.sun.enterprise.util.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of a package, from the LocalStrings bundle beside its classes.
 */
public class StringManager {

    private final ResourceBundle bundle;

    private StringManager(String packageName) {
        bundle = ResourceBundle.getBundle(packageName + ".LocalStrings");
    }

    public static StringManager getManager(Class<?> c) {
        return new StringManager(c.getPackage().getName());
    }

    /** The message of the key with its {0}, {1}, ... filled in; the key itself if it has none. */
    public String getString(String key, Object... args) {
        try {
            return MessageFormat.format(bundle.getString(key), args);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
