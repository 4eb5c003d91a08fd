/*
 * One album: its name, image count and list of images.
 */
package com.Calvibex.Leader.uploadpic;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
