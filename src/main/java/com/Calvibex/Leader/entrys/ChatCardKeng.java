package com.Calvibex.Leader.entrys;

/**
 * A check-in (card) notice for the signed-in user (table ChatCardKeng), as GetNoticeByRid_Type
 * answers it with type 2. scontent is "title|content", sendtime "yyyy-MM-dd HH:mm:ss";
 * readFlag 0 until the check-in list has shown it.
 */
public class ChatCardKeng {

	private String id;
	private String uid;
	private String sendid;
	private String sendname;
	private String sendtime;
	private String scontent;
	private String type;
	private String imageurl;
	private int readFlag;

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
}
