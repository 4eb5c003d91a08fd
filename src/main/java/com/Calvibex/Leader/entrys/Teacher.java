package com.Calvibex.Leader.entrys;

import java.io.Serializable;

/**
 * A member of staff, as GetTeacherByT answers it; the check state, group and ids are set by the
 * recipient picker.
 */
public class Teacher implements Serializable {

	private String uid;
	private String truename;
	private String title;
	private String imageurl;
	private String fmobile;
	private boolean isCheck;
	private int group;
	private String sid;
	private String curruid;

	public String getUid() {
		return uid;
	}

	public String getTruename() {
		return truename;
	}

	public String getTitle() {
		return title;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getFmobile() {
		return fmobile;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}
}
