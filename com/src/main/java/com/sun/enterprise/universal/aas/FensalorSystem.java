package com.sun.enterprise.universal.aas;

import java.util.Map;

/**
 * Thread-inheritable copy of the system properties, initialized from
 * System.getProperties().
 */

public final class FensalorSystem {

    public final static void init() {
        //initialize the thread-local properties
        getProperty("java.lang.separator");

    }

    public final static Map<String, String> getProperties() {
        return systemImpl.get().getProperties();
    }

    public final static String getProperty(String name) {
        return systemImpl.get().getProperty(name);
    }

    /*
     * Use sparingly. The value is stored in the copy only and is not
     * written back to System properties.
     */
    public final static void setProperty(String name, String value) {
        systemImpl.get().setProperty(name, value);
    }

    private final static InheritableThreadLocal<FensalorSystemImpl> systemImpl =
            new InheritableThreadLocal<FensalorSystemImpl>() {
                @Override
                protected FensalorSystemImpl initialValue() {
                    return new FensalorSystemImpl();
                }
            };
}
