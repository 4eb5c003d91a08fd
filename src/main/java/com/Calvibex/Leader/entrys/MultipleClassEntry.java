/*
 * Holds one class as the class lists answer it: its id and name, its children in classbaby, and a
 * selection flag isCheck that can be read and set; uid can only be set.
 */
package com.Calvibex.Leader.entrys;

import java.util.List;

/**
 * A class with its children, as the class lists answer it.
 */
public class MultipleClassEntry {

	private String classid;
	private String classname;
	private String uid;
	private List<Classmate> classbaby;
	private boolean isCheck;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public List<Classmate> getClassbaby() {
		return classbaby;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
