/*
 * Plain stand-in for the Qihoo 360 camera SDK: the player states it reports.
 */
package com.qihoo.jiasdk.play;

public class PlayEnums {

	public enum PlayStatus {
		Unknown, PlayerConnecting, MasterConnecting, PlayerWaiting, Playing, CameraOffline, MasterFailed, SoftSwitchOff, PlayerFailed
	}
}
