package com.sun.enterprise.universal.collections;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** The properties whose keys and values are both strings, defaults included. */
    public static Map<String, String> propertiesToStringMap(Properties props) {
        Map<String, String> map = new HashMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            map.put(name, props.getProperty(name));
        }
        return map;
    }
}
