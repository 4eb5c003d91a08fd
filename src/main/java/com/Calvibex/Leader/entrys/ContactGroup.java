package com.Calvibex.Leader.entrys;

import java.util.List;

/**
 * A class of the directory (GetLeaderDirectories) with its children.
 */
public class ContactGroup {
	public String classid;
	public String classname;
	public List<Contact> classbaby;
}
