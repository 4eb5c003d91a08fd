package com.Calvibex.Leader.entrys;

/**
 * One class in a ranking (photos, teaching content or news): its id, name and count.
 */
public class Rank {

	private String classid;
	private String classname;
	private String sort;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getSort() {
		return sort;
	}
}
