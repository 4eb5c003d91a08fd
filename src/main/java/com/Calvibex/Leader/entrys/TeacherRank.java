package com.Calvibex.Leader.entrys;

/**
 * A teacher's counts for the statistics screen, as GetTeacherTongJi answers it: class photos, class
 * news, teaching plans, dynamics and notices.
 */
public class TeacherRank {

	private String truename;
	private String classphoto;
	private String classnews;
	private String jiaoxue;
	private String dongtai;
	private String notice;

	public String getTruename() {
		return truename;
	}

	public String getClassphoto() {
		return classphoto;
	}

	public String getClassnews() {
		return classnews;
	}

	public String getJiaoxue() {
		return jiaoxue;
	}

	public String getDongtai() {
		return dongtai;
	}

	public String getNotice() {
		return notice;
	}
}
