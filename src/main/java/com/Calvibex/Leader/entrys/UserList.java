package com.Calvibex.Leader.entrys;

/**
 * A user of the kindergarten as the IM server's get_kindergarten_users answers it (numbers as text).
 */
public class UserList {
	private String id;
	private String nick;
	private String avatar;
	private String phone;
	private String email;
	private String departId;
	private String status;
	private String created;
	private String updated;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getDepartId() {
		return departId;
	}

	public String getStatus() {
		return status;
	}

	public String getCreated() {
		return created;
	}

	public String getUpdated() {
		return updated;
	}
}
