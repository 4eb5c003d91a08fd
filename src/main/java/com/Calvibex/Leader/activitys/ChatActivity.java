/*
 * A one-to-one chat screen: it loads the stored conversation with rid, sends typed text over the
 * shared socket, and appends incoming messages that arrive as "BC" broadcasts while the screen is
 * in front. Sent and received messages both go through keep, which saves them as read
 * OutlineRecords and adds them to the list the adapter shows, so the list and the database grow
 * together.
 */
package com.Calvibex.Leader.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.chatface.FaceConversionUtil;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.Calvibex.Leader.socket.SocketThreadManager;
import com.Calvibex.Leader.utils.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 单聊：与 rid 的已存消息，聊天时收到对方的消息，发送文字
 */
public class ChatActivity extends BaseActivity {

	// BackgroundServices 读这两个值：打开的会话里的消息交给本页面
	public static boolean isTopActivity;
	public static String rid;
	private String rn;
	private CalviBexApp app;
	private DbUtils db;
	private SocketThreadManager socket;
	private ListView msgList;
	private EditText msgEt;
	private List<OutlineRecord> msgs = new ArrayList<OutlineRecord>();
	private MsgAdapter adapter = new MsgAdapter();

	/**
	 * sendMsg reports through this handler, where what 0 means the send failed; send stores and
	 * shows the message whether or not a failure is reported.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastUtil.showText(ChatActivity.this, "发送失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		app = (CalviBexApp) getApplication();
		rid = getIntent().getStringExtra("rid");
		rn = getIntent().getStringExtra("rn");
		titleView.setText(rn);
		// Reuses the application's database handle and creates one only when none exists yet.
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		socket = SocketThreadManager.sharedInstance();
		msgList = (ListView) findViewById(R.id.chat_msglist);
		msgEt = (EditText) findViewById(R.id.chat_et);
		getHistory();
		msgList.setAdapter(adapter);
		registerReceiver(receiver, new IntentFilter("BC"));
	}

	// 读取与对方的已存消息，未读的记为已读
	private void getHistory() {
		try {
			msgs.addAll(db.<OutlineRecord>findAll(Selector.from(OutlineRecord.class)
					.where("uid", "=", app.getUid()).and("rId", "=", rid)
					.and("q_id", "is", null).orderBy("time", false)));
			for (OutlineRecord r : msgs) {
				if (r.getFlag() == 0) {
					r.setFlag(1);
					db.update(r);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isTopActivity = true;
		// rid is static, so another chat opened in the meantime may have changed it; resuming
		// restores this screen's partner.
		rid = getIntent().getStringExtra("rid");
	}

	@Override
	protected void onPause() {
		// While the screen is paused the receiver ignores broadcasts, because it checks
		// isTopActivity.
		isTopActivity = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void send(View v) {
		String text = msgEt.getText().toString();
		if (text.length() == 0) {
			return;
		}
		// For example, uid 7, name A, partner 9 named B and text hi give
		// sid:7sn:Arid:9rn:Bc:hitype:text.
		String s = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + rid
				+ "rn:" + rn + "c:" + text + "type:text";
		socket.sendMsg(s.getBytes(StandardCharsets.UTF_8), handler);
		OutlineRecord chat = new OutlineRecord();
		chat.setRName(rn);
		chat.setContent(text);
		chat.setType(0);
		keep(chat, 0);
		msgEt.setText("");
	}

	// 存下并显示与对方的一条已读消息：sendOrRecieve 0 自己发出，1 对方发来
	private void keep(OutlineRecord chat, int sendOrRecieve) {
		// Each record gets a fresh random id and flag 1, so stored chat messages count as already
		// read.
		chat.set_id(UUID.randomUUID().toString());
		chat.setUid(app.getUid());
		chat.setRId(rid);
		chat.setSId(app.getUid());
		chat.setTime(System.currentTimeMillis());
		chat.setSendOrRecieve(sendOrRecieve);
		chat.setFlag(1);
		try {
			db.save(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
		msgs.add(chat);
		adapter.notifyDataSetChanged();
	}

	// 聊天时对方发来的消息（格式同 BackgroundServices 所解析的），显示并存下
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getStringExtra("response");
			// Takes only messages from the partner: the sender id is read as the text from index
			// 4, just after a leading sid:, up to sn:.
			if (!isTopActivity || s.indexOf("sid:") == -1
					|| !s.substring(4, s.indexOf("sn:")).equals(rid)) {
				return;
			}
			OutlineRecord chat = new OutlineRecord();
			String sn = s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:"));
			chat.setRName(sn);
			String content = "";
			// Unless both sc: and st: are present, the content stays empty.
			if (s.contains("sc:") && s.contains("st:")) {
				content = s.substring(s.indexOf("sc:") + 3, s.indexOf("st:"));
			}
			// Content of the form text^url is split, and the part after the first ^ becomes the
			// image address.
			if (content.contains("^")) {
				chat.setImgurl(content.substring(content.indexOf("^") + 1));
				content = content.substring(0, content.indexOf("^"));
			}
			chat.setContent(content);
			// The type runs from type: up to rm: when a receipt marker follows, and otherwise to
			// the end; image maps to 1, record to 2, and anything else to 0.
			String type = s.contains("rm:") ? s.substring(s.indexOf("type:") + 5, s.indexOf("rm:"))
					: s.substring(s.indexOf("type:") + 5);
			chat.setType(type.equals("image") ? 1 : type.equals("record") ? 2 : 0);
			// 与 BackgroundServices.getOrNo 相同的回执
			if (s.contains("rm:")) {
				// The receipt echoes back everything after rm:.
				String receipt = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + rid + "rn:" + sn
						+ "c:" + s.substring(s.indexOf("rm:") + 3) + "token:" + "type:ran^dom1comid:5";
				socket.sendMsg(receipt.getBytes(StandardCharsets.UTF_8), handler);
			}
			keep(chat, 1);
		}
	};

	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.item_chat_msg, null);
			}
			OutlineRecord chat = msgs.get(position);
			TextView content = (TextView) convertView.findViewById(R.id.chat_msg_content);
			// Images and voice messages show only a label, while text has its expression codes
			// turned into faces.
			if (chat.getType() == 1) {
				content.setText("图片");
			} else if (chat.getType() == 2) {
				content.setText("语音");
			} else {
				content.setText(FaceConversionUtil.getInstace().getExpressionString(
						ChatActivity.this, chat.getContent()));
			}
			// Own messages (0) sit on the right with the chat_mine colour and received ones on the
			// left; the cast needs the root of item_chat_msg to be a LinearLayout.
			boolean mine = chat.getSendOrRecieve() == 0;
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			content.setBackgroundResource(mine ? R.color.chat_mine : R.color.bg);
			return convertView;
		}
	}
}
