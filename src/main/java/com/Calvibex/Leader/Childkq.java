package com.Calvibex.Leader;

/**
 * A class's attendance for one day, as GetClassByKq answers it: children arrived (sd) and expected (yd).
 */
public class Childkq {

	private String classid;
	private String classname;
	private String sd;
	private String yd;
	private String uid;
	// Marked by the class picker, shown as the row's background.
	private boolean selected;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getSd() {
		return sd;
	}

	public String getYd() {
		return yd;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
