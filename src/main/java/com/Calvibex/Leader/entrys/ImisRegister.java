package com.Calvibex.Leader.entrys;

/**
 * The IM server's answer whether a user is registered (judge_user_regist_or_not).
 */
public class ImisRegister {

	private int code;
	private User user;

	public int getCode() {
		return code;
	}

	public User getUser() {
		return user;
	}

	public static class User {
		private String id;
		private String nick;

		public String getId() {
			return id;
		}

		public String getNick() {
			return nick;
		}
	}
}
