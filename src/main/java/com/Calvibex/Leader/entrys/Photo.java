package com.Calvibex.Leader.entrys;

import com.lidroid.xutils.db.annotation.Table;

/**
 * A class photo album: title, number of photos and cover; uid and classid are set by the screen
 * before the album is cached in the table "photo".
 */
@Table(name = "photo")
public class Photo {

	private String id;
	private String title;
	private String sumcount;
	private String photourl;
	private String uid;
	private String classid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSumcount() {
		return sumcount;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}
}
