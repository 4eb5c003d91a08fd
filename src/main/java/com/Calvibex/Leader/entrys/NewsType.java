package com.Calvibex.Leader.entrys;

/**
 * A news or recipe type, as GetConfig_New and GetConfig_Book answer it.
 */
public class NewsType {

	private String ID;
	private String type;

	public String getID() {
		return ID;
	}

	public String getType() {
		return type;
	}
}
