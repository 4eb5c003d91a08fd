package com.Calvibex.Leader.entrys;

/**
 * One day of a child's month, as GetBabyMonthByKaoqin answers it: arrival (asj) and leave (psj)
 * times and their photos ("|"-separated).
 */
public class ChildCheckDetail {

	private String dtime;
	private String asj;
	private String psj;
	private String minurl;
	private String maxurl;

	public String getDtime() {
		return dtime;
	}

	public String getAsj() {
		return asj;
	}

	public String getPsj() {
		return psj;
	}

	public String getMinurl() {
		return minurl;
	}

	public String getMaxurl() {
		return maxurl;
	}
}
