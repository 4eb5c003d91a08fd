package com.Calvibex.Leader;

/**
 * A teachers' attendance group, as GetKaoqingroup answers it.
 */
public class Teachergroup {

	private String id;
	private String title;
	private String uid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
