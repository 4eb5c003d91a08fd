/*
 * Removes stored invitation messages from one user or group. Each call opens the private database,
 * makes sure the table exists, deletes the matching rows and closes the database even when a step
 * throws.
 */
package com.Calvibex.Leader.hyphenate.chatui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 好友/群组邀请消息表（new_friends_msgs）
 */
public class InviteMessgeDao {

	public static final String DB_NAME = "invite_msgs.db";
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_TIME = "time";

	private final Context context;

	public InviteMessgeDao(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 删除来自该用户（或群组）的邀请消息
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		try {
			// Creating the table first keeps the delete from failing on a database that has never
			// held it.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME_FROM + " TEXT, "
					+ COLUMN_NAME_REASON + " TEXT, " + COLUMN_NAME_TIME + " INTEGER)");
			// from is bound as a parameter; when nothing matches, nothing is deleted.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
		} finally {
			db.close();
		}
	}
}
