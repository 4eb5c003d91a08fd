package com.Calvibex.Leader.utils;

public class StringUtils {
	/**
	 * 去除html标签
	 * @return
	 */
	public static final String replaceHtmlChart(String s)
	   {
	     String replace = s.replaceAll("\\&lt;", "")
	     .replaceAll("p&gt;", "")
	     .replaceAll("&amp;", "")
	     .replaceAll("nbsp;", "")
	     .replaceAll("/p&gt;", "")
	     .replaceAll("&lt;br&gt;", "");
	     
	    return replace;

	  }
}
