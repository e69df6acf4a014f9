package com.sun.enterprise.util;

public class StringUtils {

    /** True for a string that is neither null nor empty. */
    public static boolean ok(String s) {
        return s != null && !s.isEmpty();
    }

    /** The strings joined with the separator between them. */
    public static String cat(String separator, String[] strings) {
        return String.join(separator, strings);
    }
}
