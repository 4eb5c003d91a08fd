package com.Calvibex.Leader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local pictures smaller than they are stored.
 */
public class ImageDownUtil {

	/**
	 * 按比例缩小读取图片：rate 为 1 时原样，2 时宽高各取一半
	 */
	public Bitmap decodeSampleByRate(String path, int rate) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = rate;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取不宽于 maxWidth 的图片（按 2 的倍数缩小）；读不出时为 null
	 */
	public Bitmap getSuitableBitmap(String filePath, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int rate = 1;
		while (options.outWidth / rate > maxWidth) {
			rate *= 2;
		}
		return decodeSampleByRate(filePath, rate);
	}
}
