package com.Calvibex.Leader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between dates and "yyyy-MM-dd HH:mm:ss" text; it also reads the server's "yyyy/M/d H:mm:ss".
 */
public class VeDate {

	public static Date strToDateLong(String strDate) {
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy/M/d H:mm:ss" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(strDate);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	public static String dateToStrLong(Date dateDate) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateDate);
	}
}
