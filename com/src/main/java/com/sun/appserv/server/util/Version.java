package com.sun.appserv.server.util;

/**
 * The product's name and version as text, from {@link FensalorVersion}.
 */
public class Version {

    private Version() {
    }

    /** The initials of the product name's words: "Fensalor Application Server" gives "FAS". */
    public static String getAbbrevProductName() {
        StringBuilder sb = new StringBuilder();
        for (String word : FensalorVersion.getProductName().split("\\s+")) {
            if (!word.isEmpty()) sb.append(word.charAt(0));
        }
        return sb.toString();
    }

    /** The version without the build version that may follow it. */
    public static String getVersionPrefix() {
        return FensalorVersion.getProductVersion();
    }

    public static String getMajorVersion() {
        return String.valueOf(FensalorVersion.getMajorVersion());
    }

    public static String getMinorVersion() {
        return String.valueOf(FensalorVersion.getMinorVersion());
    }
}
