/*
 * FastBle stand-in (a small working replacement over android.bluetooth, written from this app's
 * callers): why a connection or a write failed.
 */
package com.clj.fastble.exception;

public class BleException extends Exception {

	public BleException(String description) {
		super(description);
	}
}
