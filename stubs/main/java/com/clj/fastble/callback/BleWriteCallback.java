/*
 * FastBle stand-in (a small working replacement over android.bluetooth, written from this app's
 * callers): what a write reports, on the main thread, once per packet of at most 20 bytes.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

	public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

	public abstract void onWriteFailure(BleException exception);
}
