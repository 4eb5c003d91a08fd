package com.Calvibex.Leader.entrys;

/**
 * A row of the message list: the last message with one peer (rid, rname). type 0 text, 1 image,
 * 2 record; the list's fixed rows use 3-6 and are never stored. lastTime is "yyyy-MM-dd HH:mm:ss".
 */
public class ChatHistory {

	private int id;
	private String uid;
	private String rid;
	private String rname;
	private String imgurl;
	private String lastContent;
	private String lastTime;
	private int type;
	private String q_id;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
