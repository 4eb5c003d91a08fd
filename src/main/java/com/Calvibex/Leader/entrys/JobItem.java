package com.Calvibex.Leader.entrys;

import java.util.List;

/**
 * A job of the school with its modules, as GetAllJobPowerByComid answers it.
 */
public class JobItem {

	private String powerid;
	private String title;
	// "0" all modules, "1" none, else e.g. "APP01,APP05"
	private String apppower;
	// the icons of the modules it may use
	private List<Integer> powerList;

	public String getPowerid() {
		return powerid;
	}

	public void setPowerid(String powerid) {
		this.powerid = powerid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApppower() {
		return apppower;
	}

	public void setApppower(String apppower) {
		this.apppower = apppower;
	}

	public List<Integer> getPowerList() {
		return powerList;
	}

	public void setPowerList(List<Integer> powerList) {
		this.powerList = powerList;
	}
}
