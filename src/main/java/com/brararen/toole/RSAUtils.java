/*
 * Encrypts a string with a fixed RSA public key using PKCS#1 v1.5 padding and returns the
 * ciphertext as single-line Base64.
 */
package com.brararen.toole;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密（发给服务器的验证码请求）
 */
public class RSAUtils {

	//服务器公钥（X.509，Base64）
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDA9JLJaXayvSdHiF5/BK7+lV/Bnn+gBobMUTWQvxXDk9VLV0Q9yO+/8ULcIqIp7idCLoUCyY1nyUs/Q5UjTFPONOXvia7EFdG5EpDl1om/Ze5/eH85SJ7d/b6s0y1PoxXCkWszx5yFEBYrvTOr+mda/4znnMBn6j+MbuH+ABM1fwIDAQAB";

	/**
	 * 用公钥加密，返回Base64字符串；出错时返回空字符串
	 */
	public static String getEncryptPublicKey(String data) {
		try {
			// The key text is parsed as X.509 SubjectPublicKeyInfo bytes.
			byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// With PKCS#1 padding the UTF-8 input may be at most the modulus length minus 11
			// bytes; longer input makes doFinal throw.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every failure, a null argument included, gives the same empty string, so a caller
			// cannot tell which step failed.
			return "";
		}
	}
}
