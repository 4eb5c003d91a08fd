/*
 * Lists the signed-in user's stored notices from the ChatKeng table, newest first, and marks each
 * unread one read while loading. getNotices fills notices once in onCreate, before the adapter is
 * attached. titleId and getNotices are protected, so a subclass can change the title or the query
 * while keeping the list and adapter.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知助手：后台取回的通知（ChatKeng），最新的在前，显示后标为已读
 */
public class NoticeActivityNew2 extends BaseActivity {

	private ListView listView;
	// 每行：scontent、发送人、时间
	protected List<String[]> notices = new ArrayList<String[]>();
	protected CalviBexApp app;
	protected DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_notice);
		app = (CalviBexApp) getApplication();
		// createDbUtil's return value is not used here; the next line reads app.db, so
		// createDbUtil must have set it.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		((TextView) findViewById(R.id.chat_notice_title)).setText(titleId());
		listView = (ListView) findViewById(R.id.chat_notice_list);
		listView.setEmptyView(findViewById(R.id.nomessage));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopActivity();
			}
		});
		getNotices();
		listView.setAdapter(new NoticeAdapter());
	}

	protected int titleId() {
		return R.string.chat_notice_title;
	}

	// 按时间倒序取出本人的通知，未读的标为已读
	protected void getNotices() {
		try {
			List<ChatKeng> list = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			for (ChatKeng notice : list) {
				notices.add(new String[] { notice.getScontent(), notice.getSendname(), notice.getSendtime() });
				// ReadFlag 0 means unread. Every loaded notice is marked read, including ones
				// never scrolled into view.
				if (notice.getReadFlag() == 0) {
					notice.setReadFlag(1);
					db.update(notice);
				}
			}
		} catch (DbException e) {
			// On a database error, notices keeps the rows added before the failure, and the empty
			// view shows if there are none.
			Log.e("NoticeActivityNew2", e.getMessage());
		}
	}

	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(NoticeActivityNew2.this, R.layout.item_chat_notice, null);
			}
			// 标题和内容（scontent为“标题|内容”）、发送人、时间
			String[] notice = notices.get(position);
			// A limit of 2 keeps any later "|" in the content. For example, "Trip|hats|water"
			// gives title "Trip" and content "hats|water". A value with no "|" becomes the title
			// with empty content.
			String[] parts = notice[0] == null ? new String[]{""} : notice[0].split("\\|", 2);
			((TextView) convertView.findViewById(R.id.chat_notice_item_title)).setText(parts[0]);
			((TextView) convertView.findViewById(R.id.chat_notice_item_content)).setText(parts.length > 1 ? parts[1] : "");
			((TextView) convertView.findViewById(R.id.chat_notice_item_sender)).setText(notice[1]);
			((TextView) convertView.findViewById(R.id.chat_notice_item_time)).setText(notice[2]);
			return convertView;
		}
	}
}
