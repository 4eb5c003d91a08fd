package com.Calvibex.Leader;

/**
 * A repair teacher, as GetZpCont answers it.
 */
public class Repiarteacher {

	private String uid;
	private String truename;
	private String mobile;

	public String getUid() {
		return uid;
	}

	public String getTruename() {
		return truename;
	}

	public String getMobile() {
		return mobile;
	}
}
