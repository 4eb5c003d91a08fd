package com.Calvibex.Leader.entrys;

/**
 * A merchant type from GetBusiness_type, or one of the list's sort orders.
 */
public class Businesstype {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
