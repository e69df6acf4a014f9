/*
 * Shares one SecureRandom across the process; a static block draws twenty bytes from it once, when
 * the class loads, before any caller gets it.
 */
package com.fensalor.aas.security.common;

import java.security.SecureRandom;

public class SharedSecureRandomImpl {
    private static final SecureRandom secureRandom = new SecureRandom();

    static {
        byte[] key = new byte[20];
        secureRandom.nextBytes(key);
    }

    public static SecureRandom get() {
        return secureRandom;
    }
}
