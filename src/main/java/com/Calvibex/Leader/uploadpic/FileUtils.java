/*
 * Deletes the picture upload's files: each plain file directly inside CalviBexApp.PHOTOPATH,
 * leaving subfolders, or one file by path.
 */
package com.Calvibex.Leader.uploadpic;

import com.Calvibex.Leader.CalviBexApp;

import java.io.File;

/**
 * Files of the picture upload.
 */
public class FileUtils {

	/**
	 * 清空上传图片的临时文件夹
	 */
	public static void deleteDir() {
		File[] files = new File(CalviBexApp.PHOTOPATH).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
