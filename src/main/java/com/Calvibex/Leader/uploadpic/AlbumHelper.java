/*
 * Reads every image that MediaStore lists on external storage, newest modified first, and groups
 * the images into albums by bucket id. One shared helper keeps the result. Callers get the
 * instance and call init with a Context before asking for the list, because the query runs through
 * the ContentResolver that init stores. getImagesBucketList queries once, then serves the cached
 * albums until refresh is asked for or init sees a different resolver.
 */
package com.Calvibex.Leader.uploadpic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取本机图片（MediaStore），按所在文件夹分为相册
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * Keyed by bucket id. Insertion order puts the albums in the order their newest image came
	 * from the query, since rows arrive sorted by date modified, descending.
	 */
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// 应用环境换了（新的 ContentResolver）时重新读取
		if (cr != context.getContentResolver()) {
			cr = context.getContentResolver();
			hasBuildImagesBucketList = false;
		}
	}

	private void buildImagesBucketList() {
		// Cleared first so that a refresh replaces the earlier albums instead of adding to them.
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
				item.imagePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				bucket.imageList.add(item);
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 相册列表；refresh 为 false 时用上次读到的
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list on each call, so callers may change it without touching the cache; the
		// ImageBucket objects in it are the cached ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
