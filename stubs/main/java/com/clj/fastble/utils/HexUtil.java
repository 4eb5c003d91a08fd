/*
 * FastBle stand-in (a small working replacement, written from this app's callers): hex text to
 * bytes and back.
 */
package com.clj.fastble.utils;

public class HexUtil {

	/** "a55a01ff" gives {0xA5, 0x5A, 0x01, 0xFF}; a trailing odd digit is dropped; null or "" gives null. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}
		hex = hex.trim().toUpperCase();
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** {0xA5, 0x5A} gives "a5 5a" with a space, "a55a" without. */
	public static String formatHexString(byte[] data, boolean addSpace) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
			if (addSpace) {
				sb.append(' ');
			}
		}
		return sb.toString().trim();
	}
}
