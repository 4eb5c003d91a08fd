/*
 * Describes one row of the childcard table for xUtils, with a String primary key and String fields
 * for the name, ry, ly, myuid and two URL values. Accessors pass values through unchanged.
 * Implementing Serializable lets a whole card travel between screens in an Intent or Bundle.
 */
package com.Calvibex.Leader;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "childcard")
public class Childcard implements Serializable{
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBabyname() {
		return babyname;
	}
	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}
	public String getRy() {
		return ry;
	}
	public void setRy(String ry) {
		this.ry = ry;
	}
	public String getLy() {
		return ly;
	}
	public void setLy(String ly) {
		this.ly = ly;
	}
	public String getMyuid() {
		return myuid;
	}
	public void setMyuid(String myuid) {
		this.myuid = myuid;
	}
	public String getMinurl() {
		return minurl;
	}
	public void setMinurl(String minurl) {
		this.minurl = minurl;
	}
	public String getMaxurl() {
		return maxurl;
	}
	public void setMaxurl(String maxurl) {
		this.maxurl = maxurl;
	}
	@Id
	private String id;
	/**
	 * uid carries no Column annotation, unlike the other fields, and its accessors at the top of
	 * the class behave like the rest.
	 */
	private String uid;
	@Column(column="babyname")
	private String babyname;
	@Column(column="ry")
	private String ry;
	@Column(column="ly")
	private String ly;
	@Column(column="myuid")
	private String myuid;
	@Column(column="minurl")
	private String minurl;
	@Column(column="maxurl")
	private String maxurl;
	
}
