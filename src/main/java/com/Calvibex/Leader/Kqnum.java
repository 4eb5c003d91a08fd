/*
 * Describes one row of the kqnum table for xUtils, with a String primary key and uid, ry, sumbaby
 * and ly columns. All values are Strings, so any counts among them are stored as text.
 */
package com.Calvibex.Leader;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "kqnum")
public class Kqnum {
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getRy() {
		return ry;
	}
	public void setRy(String ry) {
		this.ry = ry;
	}
	
	public String getSumbaby() {
		return sumbaby;
	}
	public void setSumbaby(String sumbaby) {
		this.sumbaby = sumbaby;
	}
	public String getLy() {
		return ly;
	}
	public void setLy(String ly) {
		this.ly = ly;
	}
	@Id
	private String id;
	@Column(column="uid")
	private String uid;
	@Column(column="ry")
	private String ry;
	/**
	 * As with the other columns, the name given here must match the column in any existing table
	 * for rows to load.
	 */
	@Column(column="sumbaby")
	private String sumbaby;
	@Column(column="ly")
	private String ly;


}
