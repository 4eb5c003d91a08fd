/*
 * FastBle stand-in (a small working replacement over android.bluetooth, written from this app's
 * callers): a remote device the app connected to.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

	private final BluetoothDevice device;

	public BleDevice(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getMac() {
		return device.getAddress();
	}
}
