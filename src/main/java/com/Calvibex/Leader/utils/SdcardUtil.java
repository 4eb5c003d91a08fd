package com.Calvibex.Leader.utils;

/**
 * Files on the sd card.
 */
public class SdcardUtil {

	/**
	 * 文件名（路径的最后一段，带扩展名）
	 */
	public static String fileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
