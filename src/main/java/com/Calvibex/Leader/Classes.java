package com.Calvibex.Leader;

/**
 * A class of the school, as GetClass answers it.
 */
public class Classes {

	private String classid;
	private String classname;
	private String uid;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
