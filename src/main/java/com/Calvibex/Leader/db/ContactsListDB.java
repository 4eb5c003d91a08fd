package com.Calvibex.Leader.db;

import android.content.Context;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.entrys.Classmate;
import com.Calvibex.Leader.entrys.MultipleClassEntry;
import com.Calvibex.Leader.entrys.Teacher;

/**
 * The avatars of the contacts of the signed-in user: the session's teachers and children.
 */
public class ContactsListDB {

	private CalviBexApp app;

	public ContactsListDB(Context context) {
		app = (CalviBexApp) context.getApplicationContext();
	}

	/** 用户 uid 的联系人 rid 的头像，找不到时为 null */
	public String getImgurlByRid(String uid, String rid) {
		if (app.getTeachers() != null) {
			for (Teacher t : app.getTeachers()) {
				if (rid.equals(t.getUid())) {
					return t.getImageurl();
				}
			}
		}
		if (app.getClasses() != null) {
			for (MultipleClassEntry mce : app.getClasses()) {
				for (Classmate cm : mce.getClassbaby()) {
					if (rid.equals(cm.getUid())) {
						return cm.getImageurl();
					}
				}
			}
		}
		return null;
	}
}
