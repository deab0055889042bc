/*
 * Converts hex text to bytes, two characters per byte. An odd last character is dropped, so "ABC"
 * gives the single byte 0xAB, and any non-hex pair makes parseInt throw.
 */
package com.brararen.common;

/**
 * 十六进制字符串转字节数组
 */
public class BytesHexStrTranslate {

	/**
	 * "0A1b" → {0x0A, 0x1B}；两个字符一个字节
	 */
	public static byte[] toBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
