/*
 * Holds one row of the address-book search, with a getter and setter for each of its five text
 * fields; nothing is derived or checked, so any field may be null.
 */
package com.Calvibex.Leader.entrys;

/**
 * 通讯录搜索结果的一行：园长、教师或学生
 */
public class SearchEntry {
	private String id;
	private String imgurl;
	private String name;
	private String title;// 学生为null
	private String fmobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFmobile() {
		return fmobile;
	}

	public void setFmobile(String fmobile) {
		this.fmobile = fmobile;
	}
}
