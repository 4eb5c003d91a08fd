package com.Calvibex.Leader.entrys;

import java.io.Serializable;

/**
 * A notice, as GetNoticeBySid and GetNoticeByTeacher answer it (scontent is "title|content"); the
 * lists keep it in the database by uid.
 */
public class NoticeEntry implements Serializable {

	private int _id;
	private String uid;
	private String title;
	private String scontent;
	private String sendname;
	private String sendtime;
	private String lbbnum;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScontent() {
		return scontent;
	}

	public void setScontent(String scontent) {
		this.scontent = scontent;
	}

	public String getSendname() {
		return sendname;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getLbbnum() {
		return lbbnum;
	}
}
