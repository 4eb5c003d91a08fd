package com.Calvibex.Leader.entrys;

/**
 * A member of a chat group, as GetPeopleByqid answers it.
 */
public class GroupPeople {

	private String q_id;
	private String uid;
	private String uname;
	private String imageurl;

	public String getQ_id() {
		return q_id;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getImageurl() {
		return imageurl;
	}
}
