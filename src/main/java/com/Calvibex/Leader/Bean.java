/*
 * Describes one row of the Bean table for xUtils, with a String primary key plus uid, zancount and
 * beancount. All are Strings, so the two counts are stored as text.
 */
package com.Calvibex.Leader;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Bean")
public class Bean {
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getZancount() {
		return zancount;
	}
	public void setZancount(String zancount) {
		this.zancount = zancount;
	}
	public String getBeancount() {
		return beancount;
	}
	public void setBeancount(String beancount) {
		this.beancount = beancount;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * The key is a String, and nothing here fills it in for the caller.
	 */
	@Id
	private String id;
	@Column(column="uid")
	private String uid;
	@Column(column="zancount")
	private String zancount;
	@Column(column="beancount")
	private String beancount;
	

}
