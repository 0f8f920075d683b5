/*
 * Computes a file's MD5 digest as an uppercase hex string. The file is streamed through
 * MessageDigest in 8 KB chunks, and toHexString then converts the digest bytes.
 */
package org.bradalix.lib;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {

	public static String computeMd5(File file) {
		// Stays null if opening, reading or hashing throws, so callers get null instead of an
		// exception.
		String hexStr = null;
		FileInputStream inputStream = null;
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			inputStream = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte[] md5 = digest.digest();
			hexStr = toHexString(md5);
		}
		catch (Exception e) {
			Log.e("xgame-log", e.toString());
		}
		finally {
			if (inputStream != null) {
		    	try {
					inputStream.close();
				}
		    	catch (Exception e) {
		    		Log.e("xgame-log", e.toString());
				}
			}
		}
		return hexStr;
	}
	
	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Emits the high nibble first; for example, byte 0xA7 (-89) gives 'A' then '7'. The
			// 0x0F mask undoes sign extension from the shift.
			sb.append(HEX_CHARS[(b >> 4) & 0x0F]).append(HEX_CHARS[b & 0x0F]);
		}
		return sb.toString();
	}
}
