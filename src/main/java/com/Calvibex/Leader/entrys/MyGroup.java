package com.Calvibex.Leader.entrys;

/**
 * A chat group of mine, as GetMyGroup answers it.
 */
public class MyGroup {

	private String q_id;
	private String title;

	public String getQ_id() {
		return q_id;
	}

	public String getTitle() {
		return title;
	}
}
