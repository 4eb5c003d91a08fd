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
import com.Calvibex.Leader.entrys.ChatCardKeng;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到助手：后台取回的签到通知（ChatCardKeng），最新的在前，显示后标为已读
 */
public class CardNoticeActivityNew extends BaseActivity {

	private ListView listView;
	private List<ChatCardKeng> notices = new ArrayList<ChatCardKeng>();
	private CalviBexApp app;
	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_notice);
		app = (CalviBexApp) getApplication();
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		((TextView) findViewById(R.id.chat_notice_title)).setText(R.string.chat_cardnotice_title);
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

	// 按时间倒序取出本人的签到通知，未读的标为已读
	private void getNotices() {
		try {
			List<ChatCardKeng> list = db.findAll(Selector.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			notices.addAll(list);
			for (ChatCardKeng notice : notices) {
				if (notice.getReadFlag() == 0) {
					notice.setReadFlag(1);
					db.update(notice);
				}
			}
		} catch (DbException e) {
			Log.e("CardNoticeActivityNew", e.getMessage());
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
				convertView = View.inflate(CardNoticeActivityNew.this, R.layout.item_chat_notice, null);
			}
			ChatCardKeng notice = notices.get(position);
			NoticeActivityNew2.setRow(convertView, notice.getScontent(), notice.getSendname(), notice.getSendtime());
			return convertView;
		}
	}
}
