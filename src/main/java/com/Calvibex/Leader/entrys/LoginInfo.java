/*
 * Maps the signed-in user to a row of the xUtils table "logininfo", with one column per field
 * under the same name. uid is the key, so the table holds one row per user.
 */
package com.Calvibex.Leader.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The signed-in user, as CheckLoginLeader1102 answers it; kept in the table "logininfo" by uid.
 * userflag "1" is a principal; apppower "0" is every function, else a comma list of codes.
 */
@Table(name = "logininfo")
public class LoginInfo {
	@Id
	private String uid;
	@Column(column = "comid")
	private String comid;
	@Column(column = "classid")
	private String classid;
	@Column(column = "imageurl")
	private String imageurl;
	/**
	 * userflag and apppower are strings, so values such as "1" and "0" are compared as text, not
	 * as numbers.
	 */
	@Column(column = "userflag")
	private String userflag;
	@Column(column = "password")
	private String password;
	@Column(column = "uname")
	private String uname;
	@Column(column = "sex")
	private String sex;
	@Column(column = "classname")
	private String classname;
	@Column(column = "popedom")
	private String popedom;
	@Column(column = "apppower")
	private String apppower;
	/**
	 * The column name keeps the field's capitals, "ComName".
	 */
	@Column(column = "ComName")
	private String ComName;

	public String getUid() {
		return uid;
	}

	public String getComid() {
		return comid;
	}

	public String getClassid() {
		return classid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getUserflag() {
		return userflag;
	}

	public String getPassword() {
		return password;
	}

	public String getUname() {
		return uname;
	}

	public String getSex() {
		return sex;
	}

	public String getClassname() {
		return classname;
	}

	public String getPopedom() {
		return popedom;
	}

	public String getApppower() {
		return apppower;
	}

	public String getComName() {
		return ComName;
	}
}
