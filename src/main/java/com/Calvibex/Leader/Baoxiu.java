/*
 * Describes one row of the baoxiu table for the xUtils database layer, with a String primary key
 * and fourteen other String columns. The Table, Id and Column annotations carry the mapping to
 * table and column names. Every accessor passes its value through unchanged, so nulls and empty
 * strings reach the database as given. The class also implements Serializable, so a whole record
 * can travel between screens in one piece.
 */
package com.Calvibex.Leader;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "baoxiu")
public class Baoxiu  implements Serializable{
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getXinghao() {
		return xinghao;
	}
	public void setXinghao(String xinghao) {
		this.xinghao = xinghao;
	}
	public String getBxintro() {
		return bxintro;
	}
	public void setBxintro(String bxintro) {
		this.bxintro = bxintro;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getJindu() {
		return jindu;
	}
	public void setJindu(String jindu) {
		this.jindu = jindu;
	}
	public String getBxtime() {
		return bxtime;
	}
	public void setBxtime(String bxtime) {
		this.bxtime = bxtime;
	}
	public String getWgtime() {
		return wgtime;
	}
	public void setWgtime(String wgtime) {
		this.wgtime = wgtime;
	}
	
	public String getDizhi() {
		return dizhi;
	}
	public void setDizhi(String dizhi) {
		this.dizhi = dizhi;
	}
	public String getBxuid() {
		return bxuid;
	}
	public void setBxuid(String bxuid) {
		this.bxuid = bxuid;
	}
	public String getBxuname() {
		return bxuname;
	}
	public void setBxuname(String bxuname) {
		this.bxuname = bxuname;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getZpname() {
		return zpname;
	}
	public void setZpname(String zpname) {
		this.zpname = zpname;
	}
	public String getZpmobile() {
		return zpmobile;
	}
	public void setZpmobile(String zpmobile) {
		this.zpmobile = zpmobile;
	}
	/**
	 * The Id annotation marks this field as the key column. No setter in this class fills it in or
	 * checks it, so callers must set it before any code that looks a record up by key.
	 */
	@Id
	private String id;
	@Column(column="uid")
	private String uid;
	@Column(column="title")
	private String title;
	@Column(column="xinghao")
	private String xinghao;
	@Column(column="bxintro")
	private String bxintro;
	@Column(column="imgurl")
	private String imgurl;
	@Column(column="jindu")
	private String jindu;
	@Column(column="bxtime")
	private String bxtime;
	@Column(column="wgtime")
	private String wgtime;
	/**
	 * Each column name here matches its field name exactly. Renaming a field without renaming its
	 * column string would leave stored rows no longer matching the class.
	 */
	@Column(column="dizhi")
	private String dizhi;
	@Column(column="bxuid")
	private String bxuid;
	@Column(column="bxuname")
	private String bxuname;
	@Column(column="imageurl")
	private String imageurl;
	@Column(column="zpname")
	private String zpname;
	@Column(column="zpmobile")
	private String zpmobile;
}
