/*
 * Plain stand-in for the Qihoo 360 camera SDK (a camera device and its cloud, not rebuilt): one of
 * the school's cameras as the SDK hands it out; the app shows it and passes it on.
 */
package com.qihoo.jiasdk.entity;

import java.io.Serializable;

public class Camera implements Serializable {

	private final String title;
	private final boolean online;

	public Camera(String title, boolean online) {
		this.title = title;
		this.online = online;
	}

	public String getTitle() {
		return title;
	}

	public boolean isOnline() {
		return online;
	}
}
