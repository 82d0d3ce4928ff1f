package com.lanneto.joomo.security;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Encrypts/decrypts text with AES/CBC, using the first 16 characters of the
 * key as both the key and the IV. Cipher text is Base64 encoded.
 */

public class AES256Encrypt {
	private final String ALGORTHM = "AES/CBC/PKCS5Padding";
	private final String ENCODING = "UTF-8";
	
	private final int INTERATION = 65536;
	private final int KEY_SIZE = 256;
	private byte[] ivBytes;


	/**
	 * Method to decrypt the given data  
	 * @param the_key
	 * 				16 bytes long string for the key.
	 * @param the_encrypted_text
	 * @return
	 * @throws Exception
	 */
	public String decrypt(final String the_key, final String the_encrypted_text) throws Exception {
		
		// return if empty key or less than 16 bytes
		if (TextUtils.isEmpty(the_key) || the_key.length() < 16) {
			throw new Exception("The key must be 16 bytes long.");
		}
		
		// Only the first 16 characters are used, so a 20-character key loses its last 4. The key
		// must be ASCII so that 16 characters give 16 bytes. Otherwise init rejects the key or IV
		// length.
		final String ivStr = the_key.substring(0, 16);
		
		byte[] key_bytes = the_key.substring(0, 16).getBytes();
		byte[] iv_bytes = ivStr.getBytes(ENCODING);
		
		SecretKeySpec skeySpec = new SecretKeySpec(key_bytes, "AES");
		Cipher cipher = Cipher.getInstance(ALGORTHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv_bytes));
		
		// Reverses the Base64 step of encrypt, giving the raw cipher bytes.
		byte[] plainText = Base64.decodeBase64(the_encrypted_text.getBytes());

		// A wrong key or altered input makes doFinal throw, usually BadPaddingException.
		return new String(cipher.doFinal(plainText), ENCODING);
	}

	/**
	 * Method to encrypt the given text
	 * @param the_key
	 * 				16 bytes long string for the key.
	 * @param the_data
	 * 				the text/data to encrypt
	 * @return
	 * @throws Exception
	 */
	public String encrypt(final String the_key, final String the_data) throws Exception {
		
		// return if empty key or less than 16 bytes
		if (TextUtils.isEmpty(the_key) || the_key.length() < 16) {
			throw new Exception("The key must be 16 bytes long.");
		}
		
		
		final String ivStr = the_key.substring(0, 16);
		byte[] key_bytes = the_key.substring(0, 16).getBytes();
		byte[] iv_bytes = ivStr.getBytes();

		SecretKeySpec skeySpec = new SecretKeySpec(key_bytes, "AES");
		Cipher cipher = Cipher.getInstance(ALGORTHM);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv_bytes));
		
		// PKCS5 padding rounds up to whole 16-byte blocks. 5 bytes become 16, or 24 Base64 chars.
		// 16 bytes become 32, or 44 chars, because a full padding block is added.
		byte[] cipherText = cipher.doFinal(the_data.getBytes(ENCODING));
		
		return new String(Base64.encodeBase64(cipherText));
	}

	public String generateSalt() {
		// The salt is 20 bytes from SecureRandom.
		SecureRandom rand = new SecureRandom();
		byte b[] = new byte[20];
		rand.nextBytes(b);
		return new String(b);

	}
}
