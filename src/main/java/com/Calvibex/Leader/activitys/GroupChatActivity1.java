/*
 * Shows one group's chat history from the local database and sends text into the group. load
 * queries the rows for this group and the signed-in user, marks unread ones read, and refreshes
 * the list. It runs at start, after each confirmed send and on every matching broadcast, so
 * records always holds the latest query. A sent message is saved to the database only after the
 * group socket manager reports success through its handler. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.Calvibex.Leader.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.Calvibex.Leader.socket.GroupSocketThreadManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群聊：本群（extra "q_id"）的消息，打开即为已读；文字从群聊连接发出；标题栏进群成员。
 */
public class GroupChatActivity1 extends BaseActivity {

	private String qid;
	private CalviBexApp app;
	private DbUtils db;
	private List<OutlineRecord> records = new ArrayList<OutlineRecord>();
	private ChatAdapter adapter = new ChatAdapter();
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		initView();
		app = (CalviBexApp) getApplication();
		// Uses the app-wide DbUtils when one exists, otherwise the one createDbUtil returns.
		db = app.db == null ? app.createDbUtil() : app.db;
		qid = getIntent().getStringExtra("q_id");
		titleView.setText(getIntent().getStringExtra("title"));
		((ListView) findViewById(R.id.groupchat_list)).setAdapter(adapter);
		et = (EditText) findViewById(R.id.groupchat_et);
		findViewById(R.id.groupchat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		findViewById(R.id.groupchat_members).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatActivity1.this, GroupMessageActivity.class);
				intent.putExtra("qid", qid);
				startActivity(intent);
			}
		});
		// Any broadcast with this action reloads the list; the intent's contents are not read.
		registerReceiver(receiver, new IntentFilter("com.example.lebaobeiapp.services.AC"));
		load();
	}

	// 读出本群消息，未读的记为已读
	private void load() {
		try {
			// records is replaced rather than appended to, so the adapter shows exactly the last
			// query; no orderBy is set, so rows come in the database's default order.
			records = db.findAll(Selector.from(OutlineRecord.class).where("q_id", "=", qid)
					.and("uid", "=", app.getUid()));
			for (OutlineRecord r : records) {
				// Flag 0 means unread, and each such row is updated on its own as the list loads.
				if (r.getFlag() == 0) {
					r.setFlag(1);
					db.update(r);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private void sendText() {
		String content = et.getText().toString().trim();
		if (content.isEmpty()) {
			return;
		}
		// Built before sending so the same object can be saved once delivery is confirmed. Flag 1
		// stores it as read, and sendOrRecieve 0 is the value used for the user's own messages.
		final OutlineRecord chat = new OutlineRecord();
		chat.set_id(UUID.randomUUID().toString());
		chat.setSId(app.getUid());
		chat.setRName(app.getUname());
		chat.setContent(content);
		chat.setTime(System.currentTimeMillis());
		chat.setQ_id(qid);
		chat.setUid(app.getUid());
		chat.setFlag(1);
		chat.setSendOrRecieve(0);
		// Fields are joined with prefixes and no separators. For example, uid 7, name n, text hi,
		// time 1000 and group 3 give "sid:7sn:nsc:hist:1000type:textgroup:3".
		String line = "sid:" + app.getUid() + "sn:" + app.getUname() + "sc:" + content
				+ "st:" + chat.getTime() + "type:textgroup:" + qid;
		GroupSocketThreadManager.sharedInstance().sendMsg(line, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 means the send failed: nothing is saved and the text stays in the box.
				// Any other value counts as delivered.
				if (msg.what == 0) {
					Toast.makeText(GroupChatActivity1.this, "发送失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					db.save(chat);
				} catch (DbException e) {
					e.printStackTrace();
				}
				et.setText("");
				load();
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(GroupChatActivity1.this, R.layout.item_group_chat, null);
			}
			// The time is shown as the stored number, without formatting.
			OutlineRecord r = records.get(position);
			((TextView) convertView.findViewById(R.id.groupchat_name)).setText(r.getRName() + "  " + r.getTime());
			((TextView) convertView.findViewById(R.id.groupchat_content)).setText(r.getContent());
			return convertView;
		}
	}
}
