package com.Calvibex.Leader;

/**
 * A teacher's month in an attendance group, as GetTeacherMonthKQ answers it: name, post and days attended.
 */
public class Teachermonthkq {

	private String truename;
	private String uid;
	private String title;
	private String cqcount;
	private String seslectuid;

	public String getTruename() {
		return truename;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getCqcount() {
		return cqcount;
	}

	public void setSeslectuid(String seslectuid) {
		this.seslectuid = seslectuid;
	}
}
