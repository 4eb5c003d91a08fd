/*
 * Fills the inherited notices list with this user's check-in notices from the local database, each
 * stored as content, sender and send time, and marks unread ones as read while they are listed.
 */
package com.Calvibex.Leader.activitys;

import android.util.Log;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.ChatCardKeng;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 签到助手：后台取回的签到通知（ChatCardKeng），最新的在前，显示后标为已读
 */
public class CardNoticeActivityNew extends NoticeActivityNew2 {

	@Override
	protected int titleId() {
		return R.string.chat_cardnotice_title;
	}

	// 按时间倒序取出本人的签到通知，未读的标为已读
	@Override
	protected void getNotices() {
		try {
			// orderBy with true sorts descending, so the newest notice comes first.
			List<ChatCardKeng> list = db.findAll(Selector.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			for (ChatCardKeng notice : list) {
				notices.add(new String[] { notice.getScontent(), notice.getSendname(), notice.getSendtime() });
				if (notice.getReadFlag() == 0) {
					notice.setReadFlag(1);
					db.update(notice);
				}
			}
		} catch (DbException e) {
			// A database error stops the loop, and any notices added before it stay in the list.
			Log.e("CardNoticeActivityNew", e.getMessage());
		}
	}
}
