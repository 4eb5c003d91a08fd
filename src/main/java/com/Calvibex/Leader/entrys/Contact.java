package com.Calvibex.Leader.entrys;

/**
 * A child of the directory (GetLeaderDirectories).
 */
public class Contact {
	public String n_id;
	public String uid;
	public String babyname;
	public String sex;
	public String imageurl;
	public String fmobile;
	public String jh;
	public String powerid;
}
