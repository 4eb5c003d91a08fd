/*
 * A child in a class list, Serializable so it can pass between screens, with a flag for picking
 * recipients.
 */
package com.Calvibex.Leader.entrys;

import java.io.Serializable;

/**
 * A child of a class, as the class lists answer it; it travels between screens as a recipient.
 */
public class Classmate implements Serializable {

	/**
	 * Compared with a contact's rid when avatars are looked up; it has no setter here.
	 */
	private String uid;
	private String babyname;
	private String imageurl;
	private String fmobile;
	private String jh;
	private String classId;
	private String classname;
	private String curruid;
	/**
	 * Read by getIsCheck and set by setIsCheck; false on a new object.
	 */
	private boolean isCheck;

	public Classmate() {
	}

	public String getUid() {
		return uid;
	}

	public String getBabyname() {
		return babyname;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getFmobile() {
		return fmobile;
	}

	public String getJh() {
		return jh;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
