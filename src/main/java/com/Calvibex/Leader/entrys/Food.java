package com.Calvibex.Leader.entrys;

/**
 * A recipe, as GetComBook answers it.
 */
public class Food {

	private String nid;
	private String title;
	private String addTime;

	public String getNid() {
		return nid;
	}

	public String getTitle() {
		return title;
	}

	public String getAddTime() {
		return addTime;
	}
}
