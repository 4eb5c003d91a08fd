package com.Calvibex.Leader;

/**
 * One leave record of a child, as GetLeaveDetails answers it.
 */
public class LeaveDetail {

	private String bname;
	private String starttime;
	private String endtime;
	private String content;

	public String getBname() {
		return bname;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getContent() {
		return content;
	}
}
