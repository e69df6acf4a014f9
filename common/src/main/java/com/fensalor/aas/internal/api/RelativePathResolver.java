package com.fensalor.aas.internal.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves paths written with ${name} tokens.
 */
public class RelativePathResolver {

    private static final Pattern TOKEN = Pattern.compile("\\$\\{([^}]+)\\}");

    /** Each ${name} becomes the system property of that name; a token with no property stays. */
    public static String resolvePath(String path) {
        Matcher m = TOKEN.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = System.getProperty(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
