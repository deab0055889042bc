/*
 * Static helpers for a byte-oriented message format, with no shared state. The number helpers
 * convert between ints or longs and big-endian byte arrays. writeString and readString pack UTF-8
 * text into fixed-width, zero-terminated fields and unpack it again. The rest render bytes as hex,
 * map status codes to values, draw a bounded random number and build a shortened MD5 hex string.
 */
package com.brararen.toole;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

public class UDPTooles {
	
	/**
	 * Reads only b[0..3] as a big-endian int, so b must hold at least four bytes; for {0,0,1,2}
	 * the result is 258.
	 */
	public static int byteArrayToInt(byte[] b) {
	    return   b[3] & 0xFF |
	            (b[2] & 0xFF) << 8 |
	            (b[1] & 0xFF) << 16 |
	            (b[0] & 0xFF) << 24;
	}
	
	/**
	 * Reads two bytes at start as a big-endian unsigned value from 0 to 65535, because both bytes
	 * are masked with 0xFF before they are combined.
	 */
	public static int bytesToShort(byte[] bytes, int start){
		return (bytes[start] & 0xFF)<<8 | (bytes[start+1] & 0xFF);
	}
	
	public static int bytesToShort1(byte[] bytes, int start){
		return (bytes[start] << 8) | bytes[start+1] & 0xFF;
	}
	
	/**
	 * Big-endian four-byte read at an offset and the inverse of intToBytes; start+3 must be inside
	 * the array.
	 */
	public static int bytesToInt(byte[] bytes, int start){
		return (bytes[start] & 0xFF)<<24 | (bytes[start+1] & 0xFF)<<16 | (bytes[start+2] & 0xFF)<<8 | (bytes[start+3] & 0xFF);
	}
	
	public static int bytesToInt1(byte[] bytes, int start){
		return (bytes[start] & 0xFF)<<24 | (bytes[start+1] & 0xFF)<<16 | (bytes[start+2] & 0xFF)<<8 | (bytes[start+3] & 0xFF);
	}
	
	/**
	 * Each byte is cast to long before it is shifted, because an int shift uses only the low five
	 * bits of the distance and would wrap the 56, 48, 40 and 32 shifts.
	 */
	public static long bytesToLong(byte[] bytes, int start){
		return (long)(bytes[start] & 0xFF)<<56 | (long)(bytes[start+1] & 0xFF)<<48 | (long)(bytes[start+2] & 0xFF)<<40 | (long)(bytes[start+3] & 0xFF)<<32 
			 | (long)(bytes[start+4] & 0xFF)<<24 | (long)(bytes[start+5] & 0xFF)<<16 | (long)(bytes[start+6] & 0xFF)<<8 | (bytes[start+7] & 0xFF);
	}
	
	public static long bytesToLong1(byte[] bytes, int start){
		return (bytes[start] & 0xFF)<<96 | (bytes[start+1] & 0xFF)<<88 | (bytes[start+2] & 0xFF)<<80 | (bytes[start+3] & 0xFF)<<72
			 | (bytes[start+4] & 0xFF)<<64 | (bytes[start+5] & 0xFF)<<56 | (bytes[start+6] & 0xFF)<<48 | (bytes[start+7] & 0xFF)<<40
			 | (bytes[start+8] & 0xFF)<<32 | (bytes[start+9] & 0xFF)<<24 | (bytes[start+10] & 0xFF)<<16 | (bytes[start+11] & 0xFF)<<8
			 | (bytes[start+12] & 0xFF);
	}
	
	
	/**
	 * Emits two uppercase hex digits per byte, high nibble first, so {0x0A, 0xFF} becomes "0AFF".
	 * An empty array gives an empty string.
	 */
	public static String bytesToHexFun(byte[] bytes) { 
	    char[] chars = "0123456789ABCDEF".toCharArray();  
	    char[] hex = new char[2*  bytes.length]; 
	    int index = 0; 
	    for(byte b : bytes) { 
	        int v = b & 0xFF; 
	        hex[index++] = chars[v/16]; 
	        hex[index++] = chars[v%16]; 
	    } 
	    return new String(hex); 
	}
	
	/**
	 * Keeps only the low eight bits, so 0x1FF becomes {0xFF}.
	 */
	public static byte[] int1ToBytes(int i) {  
		byte int1[] = new byte[1];  
        int1[0] = (byte) (i & 0xFF);
        return int1;  
    }  
	
	/**
	 * Writes the low 16 bits big-endian and drops the higher bits, so 0x12345 becomes {0x23,
	 * 0x45}; bytesToShort reads this back.
	 */
	public static byte[] shortToBytes(int n) {  
        byte b[] = new byte[2];  
        b[0] = (byte) ((n >> 8) & 0xFF);  
        b[1] = (byte) (n & 0xFF);
        return b;  
    }
	
	/**
	 * Big-endian layout matching bytesToInt; 258 becomes {0, 0, 1, 2}.
	 */
	public static byte[] intToBytes(int n){
		byte b[] = new byte[4];  
        b[0] = (byte) ((n >> 24) & 0xFF);
        b[1] = (byte) ((n >> 16) & 0xFF);
        b[2] = (byte) ((n >> 8) & 0xFF);
        b[3] = (byte) (n & 0xFF);
        return b;  
	}
	
	/**
	 * Always returns exactly length bytes so the field keeps a fixed width. Null or blank text
	 * gives all zeros, shorter text is zero-padded, and longer text is cut so that its last byte
	 * is a zero terminator.
	 */
	public static byte[] writeString(String str, int length){
		if(str == null || str.trim().length() == 0){
			return new byte[length];
		}else{
			byte[] bytes;
			try {
				bytes = str.getBytes("UTF-8");
			} catch (Exception e) {
				return new byte[0];
			}
			// Example with length 4: "abcd" encodes to 4 bytes, index 3 is zeroed and the field
			// becomes "abc\0", which readString turns back into "abc".
			if(bytes.length >= length)
				bytes[length-1] = 0;
			return Arrays.copyOf(bytes, length);
		}
	}
	
	/**
	 * Decodes up to the first zero byte. Returns null for an empty array, for a zero first byte
	 * and for a field with no zero at all.
	 */
	public static String readString(byte[] bytes){
		int length = bytes.length;
		if(length == 0) return null;
		int count = 0;
		for (int i = 0; i < length; i++) {
			if(bytes[i] == 0) break;
			count++;
		}
		// count >= length means no terminator was found, as with {'a','b'}, so the field is
		// rejected instead of being decoded.
		if(count == 0 || count >= length || bytes[count] != 0) return null;
		try {
			return new String(Arrays.copyOf(bytes, count), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Codes 0x81 to 0x91 map to the fixed values below, and any other input is returned unchanged;
	 * 0x85 gives 32, while 50 gives 50.
	 */
	public static int toCurrentPower(int p_current){
		int current = p_current;
		if(current == 0x81) current = 10;
		else if(current == 0x82) current = 16;
		else if(current == 0x83) current = 20;
		else if(current == 0x84) current = 25;
		else if(current == 0x85) current = 32;
		else if(current == 0x86) current = 40;
		else if(current == 0x87) current = 63;
		else if(current == 0x88) current = 80;
		else if(current == 0x89) current = 100;
		else if(current == 0x8A) current = 125;
		else if(current == 0x8B) current = 250;
		else if(current == 0x8C) current = 400;
		else if(current == 0x8D) current = 630;
		else if(current == 0x8E) current = 800;
		else if(current == 0x8F) current = 1000;
		else if(current == 0x90) current = 1250;
		else if(current == 0x91) current = 1600;
		return current;
	}
	
	/**
	 * Builds the string least significant bit first, so decimal 6 with length 4 gives "0110"
	 * rather than the usual "0110" read from the high end.
	 */
	public static String getBinaryByDecimal(int decimal, int length){
		String binary = "";
		for (int i = 0; i < length; i++) {
			int r = decimal >> i & 1;
			binary += r;
		}
		return binary;
	}
	/**
	 * Same output as bytesToHexFun but built by padding each toHexString result to two digits,
	 * with no separators between bytes.
	 */
	public static String getMac(byte[] m){
		String str = "";
		for (int i = 0; i < m.length; i++) {
			String tmp = Integer.toHexString(m[i] & 0xFF);
			if(tmp.length() == 1) tmp = "0" + tmp;
			str += tmp;
		}
		return str.toUpperCase();
	}
	
	/**
	 * Returns a value from min to max inclusive. Random.nextInt throws when max + 1 - min is zero
	 * or less, so max must not be below min, and the result is cast to short.
	 */
	public static short getRandomNumber(int min, int max){
		Random r = new Random();
		return  (short)(r.nextInt(max + 1 - min) + min);
	}
	
	/**
	 * Null or empty input is returned as it is, and any failure gives "".
	 */
	public static String md5(String str){
		if(str == null || str.length() == 0) return str;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes("UTF-8"));
			byte[] temp = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < temp.length; i++) {
				String tmp = Integer.toHexString(temp[i] & 0xFF);
				if(tmp.length() == 1) tmp = "0" + tmp;
				buf.append(tmp);
			}
			String tmp = buf.toString().toUpperCase();
			// A full MD5 hex string has 32 characters, so only the 16 characters from index 8 up
			// to 24 are kept.
			if(tmp.length() > 24) tmp = tmp.substring(8, 24);
			return tmp;
		} catch (Exception e) {
			return "";
		}
	}
	
}
