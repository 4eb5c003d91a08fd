package com.Calvibex.Leader.entrys;

/**
 * A notice for the signed-in user (table ChatKeng), as GetNoticeByRid_Type and GetSlms1013 answer it
 * or as the message socket pushes it. scontent is "title|content", sendtime "yyyy-MM-dd HH:mm:ss";
 * readFlag 0 until the notice list has shown it; noticeType 3 for the school's notices.
 */
public class ChatKeng {

	private String id;
	private String uid;
	private String sendid;
	private String sendname;
	private String sendtime;
	private String scontent;
	private String type;
	private String imageurl;
	private int readFlag;
	private int noticeType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSendid() {
		return sendid;
	}

	public void setSendid(String sendid) {
		this.sendid = sendid;
	}

	public String getSendname() {
		return sendname;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getScontent() {
		return scontent;
	}

	public void setScontent(String scontent) {
		this.scontent = scontent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
}
