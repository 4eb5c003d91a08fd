/*
 * Describes one row of the company table for xUtils, with a String primary key and text columns
 * uid, ComID, ComName and password. Each accessor only copies its value.
 */
package com.Calvibex.Leader;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "company")
public class Company {
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getComID() {
		return ComID;
	}
	/**
	 * No this prefix is needed here because the parameter name differs from the field name in
	 * case.
	 */
	public void setComID(String comID) {
		ComID = comID;
	}
	public String getComName() {
		return ComName;
	}
	public void setComName(String comName) {
		ComName = comName;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	@Id
	private String id;
	@Column(column="uid")
	private String uid;
	@Column(column="ComID")
	private String ComID;
	@Column(column="ComName")
	private String ComName;
	@Column(column="password")
	private String password;
	
}
