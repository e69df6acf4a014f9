/*
 * Encrypts strings to Base64 text and decrypts them back, using AES in CBC mode with PKCS5 padding
 * under one key and one IV held in static fields. The public pair encodeToAesBase64 and
 * decodeAesBase64ToString wrap the private cipher helpers with UTF-8 conversion and Base64. Text
 * encoded by one decodes with the other only while the key and IV stay the same.
 * generateAESSecretKey stands apart: it makes a fresh random key and prints its bytes.
 */
package com.fensalor.aas.embeddable.report;

import com.fensalor.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static final String KEY_ALGORITHM = "AES";
    public static final String CBC_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen bytes, the AES block size that a CBC IvParameterSpec needs; the same IV serves every
     * call.
     */
    public static final byte[] IVPARAMETERS = new byte[] {0x3A, 0x0E, 0x5E, 0x16, (byte) 0xDA, (byte) 0x85, (byte) 0xE9, 0x58, (byte) 0xF6, 0x4B, (byte) 0x84, 0x50, 0x0F, (byte) 0xF7, 0x6C, (byte) 0xBE};
    public static final byte[] SECRET_KEY = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Built once at class load from SECRET_KEY, whose 16 bytes select AES-128. It is public and
     * non-final, so reassigning it changes the key for all later calls.
     */
    public static SecretKey secretKey = new SecretKeySpec(SECRET_KEY, KEY_ALGORITHM);
    private static String ENCODE_STRING = "UTF8";

    //1.encode source to base64
    public static String encodeToAesBase64(String source) throws Exception {
        byte[] encodedByte = AesCbcEncode(source.getBytes("UTF-8"), secretKey, IVPARAMETERS);
        return Base64.encode(encodedByte);
    }

    //2.decode source from base64
    public static String decodeAesBase64ToString(String source) throws Exception {
        // doFinal below can throw if these bytes were not produced under the same key and IV, or
        // if their length is not a multiple of 16.
        byte[] decodeByte = Base64.decode(source);
        return AesCbcDecode(decodeByte, secretKey, IVPARAMETERS);
    }

    /**
     * @param plainText 需要加密的字节数组
     * @param key 秘钥对象
     * @param IVParameter 偏移向量参数
     */
    private static byte[] AesCbcEncode(byte[] plainText, SecretKey key, byte[] IVParameter)
            throws Exception {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IVParameter);
        // A new Cipher is made on each call, so no cipher state is shared between callers.
        Cipher cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        return cipher.doFinal(plainText);
    }

    private static String AesCbcDecode(byte[] decodedText, SecretKey key,
            byte[] IVParameter) throws Exception {

        IvParameterSpec ivParameterSpec = new IvParameterSpec(IVParameter);

        Cipher cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        // UTF8 is Java's alias for UTF-8, matching the charset used when encrypting.
        return new String(cipher.doFinal(decodedText),ENCODE_STRING);
    }

    public static byte[] generateAESSecretKey() {
        byte[] secretBytes = null;
        try {
            // Generate an AES key with the provider's default size.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            secretBytes = keyGenerator.generateKey().getEncoded();

            // Prints each signed byte followed by a comma, with no newline. If AES is unavailable,
            // the trace is printed and null is returned.
            for (byte b : secretBytes) {
                System.out.print(b);
                System.out.print(",");
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return secretBytes;
    }
}
