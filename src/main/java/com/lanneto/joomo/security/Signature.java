/*
 * Computes HMAC-SHA1 signatures and returns them as Base64 text, in two encodings. HMACSha1
 * converts key and data with the platform default charset and Base64-encodes the lowercase hex
 * digest. sha1 uses ASCII and Base64-encodes the raw digest.
 */
package com.lanneto.joomo.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Signature {
	
	
	private static final char[] hexArray = "0123456789abcdef".toCharArray();
	
	
	public static String HMACSha1(String SecretKey, String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {

		// Get an hmac_sha1 key from the raw key bytes
		byte[] keyBytes = SecretKey.getBytes();

		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

		// Get an hmac_sha1 Mac instance and initialize with the signing key
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);

		// Compute the hmac on input data bytes
		byte[] rawHmac = mac.doFinal(data.getBytes());
		// The 20-byte HMAC becomes 40 hex characters, so the Base64 result is 56 characters long.
		String encryptedData = bytesToHex(rawHmac);
		return new String(Base64.encodeBase64(encryptedData.getBytes()));
	}

	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking undoes sign extension, so byte -1 gives 255 and maps to "ff" instead of a
			// negative array index.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	public static String sha1(String secret, String message)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {

		Mac sha1_HMAC = Mac.getInstance("HmacSHA1");

		SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("ASCII"),
				sha1_HMAC.getAlgorithm());
		sha1_HMAC.init(secret_key);

		byte[] hash = sha1_HMAC.doFinal(message.getBytes("ASCII"));

		// The raw 20-byte hash encodes to 28 Base64 characters.
		return new String(Base64.encodeBase64(hash));
	}

	
}
