/*
 * Removes escaped HTML tag and entity fragments from text; the whole "&lt;br&gt;" is removed
 * before "&lt;" alone.
 */
package com.Calvibex.Leader.utils;

public class StringUtils {
	/**
	 * 去除html标签
	 * @return
	 */
	public static final String replaceHtmlChart(String s)
	   {
	     return s.replaceAll("&lt;br&gt;", "")
	     .replaceAll("\\&lt;", "")
	     .replaceAll("/p&gt;", "")
	     .replaceAll("p&gt;", "")
	     .replaceAll("&amp;", "")
	     .replaceAll("nbsp;", "");

	  }
}
