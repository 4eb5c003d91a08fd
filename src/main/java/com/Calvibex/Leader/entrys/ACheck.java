package com.Calvibex.Leader.entrys;

/**
 * A module in the job permission dialog: its icon and whether it is ticked.
 */
public class ACheck {

	private Integer id;
	private boolean checked;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
