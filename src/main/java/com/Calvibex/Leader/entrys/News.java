package com.Calvibex.Leader.entrys;

import com.lidroid.xutils.db.annotation.Table;

/**
 * A class news (or teaching content) item as the server answers it; uid, comid and classid are
 * set by the screen before the item is cached in the table "news".
 */
@Table(name = "news")
public class News {

	private String id;
	private String title;
	private String centent;
	private String lasttime;
	private String teaname;
	private String teaid;
	private String imgsrc;
	private String uid;
	private String comid;
	private String classid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCentent() {
		return centent;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getTeaname() {
		return teaname;
	}

	public String getTeaid() {
		return teaid;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}
}
