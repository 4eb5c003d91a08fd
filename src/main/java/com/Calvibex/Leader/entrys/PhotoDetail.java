package com.Calvibex.Leader.entrys;

import com.lidroid.xutils.db.annotation.Table;

/**
 * One photo of an album, as GetClassPhotoByPhotoid0408 answers it (table "photodetail").
 */
@Table(name = "photodetail")
public class PhotoDetail {

	private String id;
	private String photourl;

	public String getPhotourl() {
		return photourl;
	}
}
