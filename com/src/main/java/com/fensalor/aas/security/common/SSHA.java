package com.fensalor.aas.security.common;

import com.fensalor.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Salted hashes of passwords: the digest of the password bytes followed by the salt. The text
 * form is "{SSHA256}" (or "{SSHA}" for SHA-1) and the Base64 of the hash followed by the salt.
 */
public class SSHA {

    public static final String ALGO_SHA = "SHA";
    public static final String ALGO_SHA256 = "SHA-256";
    private static final String TAG_SHA = "{SSHA}";
    private static final String TAG_SHA256 = "{SSHA256}";

    public static byte[] compute(byte[] salt, byte[] password, String algo) throws IllegalArgumentException {
        try {
            MessageDigest md = MessageDigest.getInstance(algo);
            md.update(password);
            md.update(salt);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verify(byte[] salt, byte[] hash, byte[] password, String algo) {
        return MessageDigest.isEqual(hash, compute(salt, password, algo));
    }

    public static String encode(byte[] salt, byte[] hash, String algo) {
        byte[] both = Arrays.copyOf(hash, hash.length + salt.length);
        System.arraycopy(salt, 0, both, hash.length, salt.length);
        return (ALGO_SHA256.equals(algo) ? TAG_SHA256 : TAG_SHA) + Base64.encode(both);
    }

    /** The algorithm that the tag of an encoded hash names, or null for an unknown tag. */
    static String algorithmOf(String encoded) {
        if (encoded.startsWith(TAG_SHA256)) return ALGO_SHA256;
        return encoded.startsWith(TAG_SHA) ? ALGO_SHA : null;
    }

    /** The hash and salt of an encoded hash, split at the algorithm's digest length. */
    static byte[][] decode(String encoded, String algo) throws NoSuchAlgorithmException {
        byte[] both = Base64.decode(encoded.substring(encoded.indexOf('}') + 1));
        int len = MessageDigest.getInstance(algo).getDigestLength();
        return new byte[][] { Arrays.copyOf(both, len), Arrays.copyOfRange(both, len, both.length) };
    }
}
