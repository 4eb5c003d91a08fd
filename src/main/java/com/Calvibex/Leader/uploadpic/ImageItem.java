package com.Calvibex.Leader.uploadpic;

import java.io.Serializable;

/**
 * One picture on the device: its MediaStore id, its file and whether it is picked.
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String imagePath;
	public boolean isSelected = false;
}
