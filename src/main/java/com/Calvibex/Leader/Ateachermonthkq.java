/*
 * Describes one row of the ateachermonthkq table for the xUtils database layer: the Table
 * annotation names the table, and the Id and Column markers on the fields tell the library which
 * value goes to which column. Every field is a String, and each getter and setter only reads or
 * writes its field, with no checks or conversion. Null, empty or oddly formatted values are
 * therefore stored and returned exactly as given.
 */
package com.Calvibex.Leader;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "ateachermonthkq")
public class Ateachermonthkq {
	public String getDdate() {
		return ddate;
	}
	public void setDdate(String ddate) {
		this.ddate = ddate;
	}
	public String getDtime() {
		return dtime;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public String getTimeurl() {
		return timeurl;
	}
	public void setTimeurl(String timeurl) {
		this.timeurl = timeurl;
	}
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
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getAsj() {
		return asj;
	}
	public void setAsj(String asj) {
		this.asj = asj;
	}
	public String getPsj() {
		return psj;
	}
	public void setPsj(String psj) {
		this.psj = psj;
	}
	public String getAtype() {
		return atype;
	}
	public void setAtype(String atype) {
		this.atype = atype;
	}
	public String getPtype() {
		return ptype;
	}
	public void setPtype(String ptype) {
		this.ptype = ptype;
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
	public String getMyuid() {
		return myuid;
	}
	public void setMyuid(String myuid) {
		this.myuid = myuid;
	}
	/**
	 * The primary key is held as a String and is never generated or checked here, so it keeps
	 * whatever value setId last received.
	 */
	@Id
	private String id;
	@Column(column="uid")
	private String uid;
	@Column(column="uname")
	private String uname;
	@Column(column="asj")
	private String asj;
	@Column(column="psj")
	private String psj;
	@Column(column="atype")
	private String atype;
	@Column(column="ptype")
	private String ptype;
	/**
	 * ddate, dtime and timeurl have no Column annotation, unlike the fields around them, but their
	 * accessors near the top of the class work the same way as the rest.
	 */
	private String ddate;
	private String dtime;
	private String timeurl;
	@Column(column="minurl")
	private String minurl;
	@Column(column="maxurl")
	private String maxurl;
	@Column(column="myuid")
	private String myuid;
}
