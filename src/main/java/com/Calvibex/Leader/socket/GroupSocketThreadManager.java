/*
 * Runs a receive thread and a send thread that share the one GroupTCPClient; startThreads must be
 * called before anything queued by sendMsg goes out. sendMsg only queues a line with its handler,
 * and the send thread takes items in order and connects on demand. The receive thread reconnects
 * three seconds after any break, and save turns each group line into a stored record.
 */
package com.Calvibex.Leader.socket;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.lidroid.xutils.DbUtils;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The group chat's send and receive threads over GroupTCPClient. A received group message
 * (sid:…sn:…sc:…st:…type:…group:q_id) is kept as an unread OutlineRecord of that q_id and announced
 * with the broadcast "com.example.lebaobeiapp.services.AC".
 */
public class GroupSocketThreadManager {

	private static final String TAG = "GroupSocket";
	private static GroupSocketThreadManager instance;
	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	private boolean started;

	public static synchronized GroupSocketThreadManager sharedInstance() {
		if (instance == null) {
			instance = new GroupSocketThreadManager();
		}
		return instance;
	}

	public synchronized void startThreads() {
		// A second call returns here, so the threads start at most once.
		if (started) {
			return;
		}
		started = true;
		start("group-receive", new Runnable() {
			@Override
			public void run() {
				receive();
			}
		});
		start("group-send", new Runnable() {
			@Override
			public void run() {
				send();
			}
		});
	}

	/** 发送一行；handler 收到 1 表示已发出，0 表示失败 */
	public void sendMsg(String line, Handler handler) {
		// The queue is unbounded, so offer never blocks the caller; handler must not be null,
		// because the send thread messages it for every item.
		queue.offer(new Object[] { line, handler });
	}

	private void start(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void receive() {
		GroupTCPClient client = GroupTCPClient.instance();
		while (true) {
			try {
				client.connect();
				String line;
				while ((line = client.readLine()) != null) {
					if (line.contains("sid:") && line.contains("group:")) {
						save(line);
					}
				}
			} catch (Exception e) {
				Log.i(TAG, "连接中断：" + e);
			}
			// Reached when readLine gives null (closed or not connected) or on an exception,
			// including one from save on a malformed line; closing lets the next connect open a
			// fresh socket.
			client.close();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void send() {
		GroupTCPClient client = GroupTCPClient.instance();
		while (true) {
			Object[] item;
			try {
				item = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			int what = 1;
			try {
				client.connect();
				client.send((String) item[0]);
			} catch (Exception e) {
				Log.i(TAG, "发送失败：" + e);
				// Closing also breaks the receive thread's read, so it reconnects too.
				client.close();
				what = 0;
			}
			((Handler) item[1]).sendEmptyMessage(what);
		}
	}

	// 存为该群的未读消息，再通知界面
	private void save(String s) {
		CalviBexApp app = (CalviBexApp) CalviBexApp.s_context;
		OutlineRecord chat = new OutlineRecord();
		chat.set_id(UUID.randomUUID().toString());
		// Each field runs from its marker to the next one. For
		// "sid:7sn:Asc:hist:T1type:imagegroup:42" this gives sId "7", rName "A", content "hi",
		// time "T1", type 1 and q_id "42". A missing marker makes substring throw.
		chat.setSId(s.substring(s.indexOf("sid:") + 4, s.indexOf("sn:")));
		chat.setRName(s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
		chat.setContent(s.substring(s.indexOf("sc:") + 3, s.indexOf("st:")));
		chat.setTime(s.substring(s.indexOf("st:") + 3, s.indexOf("type:")));
		String type = s.substring(s.indexOf("type:") + 5, s.indexOf("group:"));
		chat.setType(type.equals("image") ? 1 : type.equals("record") ? 2 : 0);
		chat.setQ_id(s.substring(s.indexOf("group:") + 6));
		chat.setUid(app.getUid());
		chat.setFlag(0);
		chat.setSendOrRecieve(1);
		try {
			DbUtils db = app.db == null ? app.createDbUtil() : app.db;
			db.save(chat);
		} catch (Exception e) {
			Log.i(TAG, "保存失败：" + e);
			return;
		}
		app.sendBroadcast(new Intent("com.example.lebaobeiapp.services.AC"));
	}
}
