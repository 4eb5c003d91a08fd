package com.Calvibex.Leader;

/**
 * A child on leave, as GetLeaveCount answers it: class, child and how many leaves.
 */
public class Leave {

	private String bid;
	private String classid;
	private String classname;
	private String babyname;
	private String num;

	public String getBid() {
		return bid;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getBabyname() {
		return babyname;
	}

	public String getNum() {
		return num;
	}
}
