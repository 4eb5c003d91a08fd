/*
 * Holds one shared line-based connection for group chat. initialize must run before connect so
 * that host and port are set. connect opens the socket and sends the login line, send writes a
 * line and readLine reads one. close drops the connection so the next connect starts again.
 */
package com.Calvibex.Leader.socket;

import com.Calvibex.Leader.CalviBexApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The group-chat connection to the message server (CalviBexApp.SOCKET_SERVER:SOCKET_PORT2), one
 * message a line. It is opened by the threads of GroupSocketThreadManager, never on the main thread.
 */
public class GroupTCPClient {

	private static GroupTCPClient instance;
	private String host;
	private int port;
	private Socket socket;
	/**
	 * volatile so the receiving thread sees the reader that connect or close sets from another
	 * thread.
	 */
	private volatile BufferedReader reader;
	private OutputStream out;

	public static synchronized GroupTCPClient instance() {
		if (instance == null) {
			instance = new GroupTCPClient();
		}
		return instance;
	}

	/** 记下服务器地址，下次连接时使用 */
	public synchronized void initialize() {
		host = CalviBexApp.SOCKET_SERVER;
		port = CalviBexApp.SOCKET_PORT2;
	}

	/** 未连接时连上服务器，并先发登录行告诉服务器我是谁 */
	synchronized void connect() throws IOException {
		if (socket != null) {
			return;
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), 5000);
			out = s.getOutputStream();
			reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// socket is set before the login send, so a failed login reaches the catch, which
			// closes the socket and clears it.
			socket = s;
			CalviBexApp app = (CalviBexApp) CalviBexApp.s_context;
			send("sid:" + app.getUid() + "sn:" + app.getUname() + "type:login");
		} catch (IOException e) {
			s.close();
			socket = null;
			throw e;
		}
	}

	synchronized void send(String line) throws IOException {
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	/** 读一行；连接断开时为 null */
	String readLine() throws IOException {
		// Not synchronized, because a read blocked waiting for data would otherwise hold the lock
		// and stall send and close.
		BufferedReader r = reader;
		return r == null ? null : r.readLine();
	}

	synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		reader = null;
	}
}
