package com.sun.enterprise.security.store;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Authorize related contents of JMX
 */
public class JMXConnectUtil {
	private static final String SECURE_KEY = "SECURE_KEY_PLACEHOLDER";

	/**
	 * generate authorize related contents of JMX
	 */
	public static byte[] getJmxCredentials(String key)
			throws UnknownHostException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, KeyStoreException, InvalidKeyException {
		if(null == key){
			key = SECURE_KEY;
		}
		byte[] plainText = (InetAddress.getLocalHost() + ":" + key + ":" + System
				.currentTimeMillis()).getBytes();

		byte[] cipherText = null;

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, AsadminSecurityUtil.getInstance(false)
				.getAsadminKeystore().getCertificate("aas-instance")
					.getPublicKey());
		cipherText = cipher.doFinal(plainText);
		return cipherText;
	}

	/**
	 * Validates the key and timestamp of encrypted JMX credentials
	 */
	public static boolean checkJmxCredentials(byte[] cipherText, String key)
			throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		if(null == key){
			key = SECURE_KEY;
		}

		cipher.init(Cipher.DECRYPT_MODE, AsadminSecurityUtil.getInstance(false)
				.getAsadminKeystore().getKey("aas-instance", "changeit".toCharArray()));

		// decrypt host:key:timestamp
		byte[] newPlainText = cipher.doFinal(cipherText);

		String[] str = new String(newPlainText).split(":");
		if(str.length != 3){
			throw new SecurityException(" this JMX Credentials is illegal");
		}
		if(!key.equals(str[1])){
			throw new SecurityException("the SECURE_KEY of this JMX Credentials is wrong");
		}
		if ((Math.abs(System.currentTimeMillis() - Long.parseLong(str[2]))) > 1000*60) {
			throw new SecurityException("this JMX Credentials timestamp "+str[2]+" is illegal");
		}

		return true;
	}
}
