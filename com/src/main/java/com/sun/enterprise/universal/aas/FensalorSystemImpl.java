/*
 * Holds a mutable copy of the system properties, taken once when the instance is built; later
 * changes to System properties are not seen here, and setProperty changes only this copy.
 */
package com.sun.enterprise.universal.aas;

import com.sun.enterprise.universal.collections.CollectionUtils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class FensalorSystemImpl
{

    public FensalorSystemImpl() {

    }

    public final Map<String, String> getProperties() {
        return Collections.unmodifiableMap(props);
    }

    public final String getProperty(String name) {
        return props.get(name);
    }

    public final void setProperty(String key, String value) {
        props.put(key, value);
    }
    
    /**
     * ConcurrentHashMap rejects null keys and values, so setProperty with a null throws
     * NullPointerException.
     */
    private final ConcurrentMap<String, String> props =
        new ConcurrentHashMap<String, String>(
            CollectionUtils.propertiesToStringMap(System.getProperties()));
}
