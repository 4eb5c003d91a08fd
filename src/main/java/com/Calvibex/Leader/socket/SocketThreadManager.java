/*
 * Shares one socket between a receive thread, started by the first sharedInstance call, and a
 * single-thread executor for sends; either side connects on demand under the object's lock. Each
 * handler whose line was written goes into waiting. The receive thread pairs each non-push reply
 * with the oldest waiting handler, so replies are taken to come back in send order.
 */
package com.Calvibex.Leader.socket;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Calvibex.Leader.CalviBexApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The chat connection to the message server (CalviBexApp.SOCKET_SERVER:SOCKET_PORT2), one message a
 * line. A receive thread keeps it open and broadcasts each line it reads as "BC" with extra
 * "response"; sendMsg writes on a send thread and tells its handler 0 (failed) or 1 with the
 * server's answer.
 */
public class SocketThreadManager {

	private static final String TAG = "SocketThreadManager";
	private static SocketThreadManager instance;
	/**
	 * One thread, so sends go out one at a time in call order.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	// 等待服务器回答的 handler
	private final LinkedBlockingQueue<Handler> waiting = new LinkedBlockingQueue<Handler>();
	private Socket socket;
	private OutputStream out;
	private BufferedReader reader;

	/** 取得唯一实例，第一次时启动接收线程 */
	public static synchronized SocketThreadManager sharedInstance() {
		if (instance == null) {
			instance = new SocketThreadManager();
			// instance is set before the thread starts, so receive runs on the new object.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					instance.receive();
				}
			}, "socket-receive");
			t.setDaemon(true);
			t.start();
		}
		return instance;
	}

	public void sendMsg(final byte[] msg, final Handler handler) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				Socket s = null;
				try {
					synchronized (SocketThreadManager.this) {
						s = connect();
						out.write(msg);
						out.write('\n');
						out.flush();
					}
					waiting.offer(handler);
				} catch (IOException e) {
					Log.i(TAG, "发送失败：" + e);
					if (s != null) {
						// Closing the socket also ends the receive thread's read, which then
						// reconnects after three seconds.
						close(s);
					}
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/** 未连接时连上服务器；返回当前的连接 */
	private synchronized Socket connect() throws IOException {
		if (socket != null) {
			return socket;
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(CalviBexApp.SOCKET_SERVER, CalviBexApp.SOCKET_PORT2), 5000);
			out = s.getOutputStream();
			reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			socket = s;
			return s;
		} catch (IOException e) {
			s.close();
			throw e;
		}
	}

	/** 关掉这个连接（已换了新连接时不动新的） */
	private synchronized void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
		if (socket == s) {
			socket = null;
		}
	}

	// 读到的每一行都广播出去；不是推送的行是对发送的回答
	private void receive() {
		while (true) {
			Socket s = null;
			try {
				BufferedReader r;
				synchronized (this) {
					s = connect();
					// The reader is taken under the lock together with the socket it belongs to,
					// then read outside the lock so sends are not blocked.
					r = reader;
				}
				String line;
				while ((line = r.readLine()) != null) {
					Intent intent = new Intent("BC");
					intent.putExtra("response", line);
					CalviBexApp.s_context.sendBroadcast(intent);
					// Lines starting with "sid:" are pushes and leave the waiting queue alone; any
					// other line goes to the oldest waiting handler as what 1, with the line in
					// obj.
					Handler handler = line.startsWith("sid:") ? null : waiting.poll();
					if (handler != null) {
						Message m = handler.obtainMessage(1, line);
						handler.sendMessage(m);
					}
				}
			} catch (IOException e) {
				Log.i(TAG, "连接中断：" + e);
			}
			// s is null when connect failed, and the loop retries after the sleep.
			if (s != null) {
				close(s);
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
