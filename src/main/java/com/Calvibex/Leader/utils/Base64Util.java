package com.Calvibex.Leader.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reads the base64 text the server keeps a record's picture list in.
 */
public class Base64Util {

	/**
	 * @return the decoded text, the picture URLs joined with '|'
	 */
	public static String decodeBase64Img(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
