/*
 * Plain stand-in for the Qihoo 360 camera SDK: what a player reports, always on the main thread.
 */
package com.qihoo.jiasdk.play;

public interface PlayerCallback {

	void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg);

	void updatePlayTime(long time);

	void updateQualityMode(int reso);

	void updateStreamFlow(int dkbps, int dvfps);

	void updateRecordStatus(boolean isRecord, int code, String msg, String filePath);

	void updateRecordTime(int time);

	void updateVolume(float volume);

	void notifyStreamBrake();

	void updateSnapShot(int errorCode, String errorMsg, String filePath);
}
