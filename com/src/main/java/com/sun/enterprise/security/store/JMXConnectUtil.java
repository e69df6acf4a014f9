/*
 * Builds and checks short-lived RSA-encrypted JMX credentials of the form host:key:timestamp.
 * getJmxCredentials encrypts with the public key of the "aas-instance" certificate in the asadmin
 * keystore, and checkJmxCredentials decrypts with that entry's private key. The check then
 * requires the given key and a timestamp within one minute of the checker's clock, and both
 * methods use SECURE_KEY when the key is null.
 */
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
		// InetAddress.toString gives name/address, and the current time in milliseconds lets the
		// checker reject stale credentials.
		byte[] plainText = (InetAddress.getLocalHost() + ":" + key + ":" + System
				.currentTimeMillis()).getBytes();

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, AsadminSecurityUtil.getInstance(false)
				.getAsadminKeystore().getCertificate("aas-instance")
					.getPublicKey());
		return cipher.doFinal(plainText);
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
				.getAsadminKeystore().getKey("aas-instance", AsadminSecurityUtil.getPassword()));

		// decrypt host:key:timestamp; the host (an IPv6 address) and the key may hold ':' too
		byte[] newPlainText = cipher.doFinal(cipherText);

		String plainText = new String(newPlainText);
		String[] str = plainText.split(":");
		if(str.length < 3){
			throw new SecurityException(" this JMX Credentials is illegal");
		}
		String time = str[str.length - 1];
		if(!plainText.endsWith(":" + key + ":" + time)){
			throw new SecurityException("the SECURE_KEY of this JMX Credentials is wrong");
		}
		// Allows up to 60000 ms of difference in either direction; a non-numeric time throws
		// NumberFormatException.
		if ((Math.abs(System.currentTimeMillis() - Long.parseLong(time))) > 1000*60) {
			throw new SecurityException("this JMX Credentials timestamp "+time+" is illegal");
		}

		return true;
	}
}
