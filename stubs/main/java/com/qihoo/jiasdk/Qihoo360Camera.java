/*
 * Plain stand-in for the Qihoo 360 camera SDK (a camera device and its cloud, not rebuilt): the
 * school's cameras (two online, one offline) and a player for one of them.
 */
package com.qihoo.jiasdk;

import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

public class Qihoo360Camera {

	public static List<Camera> getCameraList() {
		List<Camera> cameras = new ArrayList<Camera>();
		cameras.add(new Camera("大门", true));
		cameras.add(new Camera("大一班教室", true));
		cameras.add(new Camera("操场", false));
		return cameras;
	}

	public static CameraPlayer createCameraPlayer(Camera camera, PlayerCallback callback) {
		if (camera == null) {
			throw new IllegalArgumentException("no camera");
		}
		return new CameraPlayer(camera, callback);
	}
}
