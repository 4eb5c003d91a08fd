/*
 * FastBle stand-in (a small working replacement over android.bluetooth, written from this app's
 * callers). connect(mac) opens a GATT connection to the device, discovers its services and only
 * then reports success; a connection that fails or outlasts the connect time-out is tried again
 * the set number of times after the set interval, then reported failed. write() sends the data in
 * packets of at most 20 bytes to a characteristic that can be written. Every callback comes on the
 * main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

	private static final String TAG = "BleManager";
	private static final int PACKET = 20;
	private static final BleManager INSTANCE = new BleManager();

	private final Handler main = new Handler(Looper.getMainLooper());
	/** Connections whose services are discovered, by MAC. */
	private final Map<String, Connection> connected = new HashMap<String, Connection>();
	private Application context;
	private boolean log;
	private int reConnectCount;
	private long reConnectInterval;
	private long connectOverTime = 10000;
	private int operateTimeout = 5000;

	public static BleManager getInstance() {
		return INSTANCE;
	}

	public void init(Application app) {
		context = app;
	}

	public BleManager enableLog(boolean enable) {
		log = enable;
		return this;
	}

	public BleManager setReConnectCount(int count, long intervalMs) {
		reConnectCount = count;
		reConnectInterval = intervalMs;
		return this;
	}

	public BleManager setConnectOverTime(long ms) {
		connectOverTime = ms;
		return this;
	}

	public BleManager setOperateTimeout(int ms) {
		operateTimeout = ms;
		return this;
	}

	public boolean isConnected(String mac) {
		return connected.containsKey(mac);
	}

	/** The MAC must be upper-case "AA:BB:CC:DD:EE:FF", otherwise IllegalArgumentException. */
	public BluetoothGatt connect(String mac, BleGattCallback callback) {
		// Unlike FastBle, which reports onConnectFail at once when Bluetooth is turned off, this
		// stub does not check the adapter state before it starts the connection.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		callback.onStartConnect();
		return new Connection(new BleDevice(device), callback).open();
	}

	public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data,
			final BleWriteCallback callback) {
		Connection c = connected.get(bleDevice.getMac());
		BluetoothGattCharacteristic characteristic = null;
		if (c != null) {
			BluetoothGattService service = c.gatt.getService(UUID.fromString(serviceUuid));
			if (service != null) {
				characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
			}
		}
		int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
		if (characteristic == null || (characteristic.getProperties() & writable) == 0 || data == null || data.length == 0) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.onWriteFailure(new BleException("no writable characteristic or no data"));
				}
			});
			return;
		}
		c.write(characteristic, data, callback);
	}

	public void disconnectAllDevice() {
		for (final Connection c : new ArrayList<Connection>(connected.values())) {
			c.close();
			c.gatt.disconnect();
			c.gatt.close();
			main.post(new Runnable() {
				@Override
				public void run() {
					c.callback.onDisConnected(true, c.device, c.gatt, BluetoothGatt.GATT_SUCCESS);
				}
			});
		}
	}

	private void log(String msg) {
		if (log) {
			Log.d(TAG, msg);
		}
	}

	/** One device: its GATT callbacks are handed to the main thread and checked against the current GATT. */
	private class Connection extends BluetoothGattCallback {
		static final int CONNECTING = 0, CONNECTED = 1, CLOSED = 2;

		final BleDevice device;
		final BleGattCallback callback;
		BluetoothGatt gatt;
		int state;
		int attempts;
		BluetoothGattCharacteristic characteristic;
		List<byte[]> packets;
		int current;
		BleWriteCallback writeCallback;

		final Runnable connectTimeout = new Runnable() {
			@Override
			public void run() {
				fail(new BleException("connect time-out"));
			}
		};
		final Runnable writeTimeout = new Runnable() {
			@Override
			public void run() {
				endWrite(new BleException("write time-out"));
			}
		};

		Connection(BleDevice device, BleGattCallback callback) {
			this.device = device;
			this.callback = callback;
		}

		BluetoothGatt open() {
			state = CONNECTING;
			log("connect " + device.getMac() + ", try " + (attempts + 1));
			main.postDelayed(connectTimeout, connectOverTime);
			if (Build.VERSION.SDK_INT >= 23) {
				gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
			} else {
				gatt = device.getDevice().connectGatt(context, false, this);
			}
			return gatt;
		}

		void fail(BleException e) {
			if (state != CONNECTING) {
				return;
			}
			log("connect failed: " + e.getMessage());
			close();
			gatt.close();
			if (attempts < reConnectCount) {
				attempts++;
				main.postDelayed(new Runnable() {
					@Override
					public void run() {
						open();
					}
				}, reConnectInterval);
			} else {
				callback.onConnectFail(device, e);
			}
		}

		void close() {
			state = CLOSED;
			main.removeCallbacks(connectTimeout);
			main.removeCallbacks(writeTimeout);
			if (connected.get(device.getMac()) == this) {
				connected.remove(device.getMac());
			}
		}

		void write(BluetoothGattCharacteristic characteristic, byte[] data, BleWriteCallback callback) {
			this.characteristic = characteristic;
			packets = new ArrayList<byte[]>();
			for (int i = 0; i < data.length; i += PACKET) {
				byte[] packet = new byte[Math.min(PACKET, data.length - i)];
				System.arraycopy(data, i, packet, 0, packet.length);
				packets.add(packet);
			}
			current = 0;
			writeCallback = callback;
			writeNext();
		}

		void writeNext() {
			characteristic.setValue(packets.get(current));
			main.postDelayed(writeTimeout, operateTimeout);
			if (!gatt.writeCharacteristic(characteristic)) {
				endWrite(new BleException("write refused"));
			}
		}

		void endWrite(final BleException e) {
			main.removeCallbacks(writeTimeout);
			final BleWriteCallback cb = writeCallback;
			writeCallback = null;
			if (cb != null) {
				main.post(new Runnable() {
					@Override
					public void run() {
						cb.onWriteFailure(e);
					}
				});
			}
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED && state == CONNECTING) {
						if (status != BluetoothGatt.GATT_SUCCESS || !g.discoverServices()) {
							fail(new BleException("connected with status " + status + ", no service discovery"));
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						if (state == CONNECTING) {
							fail(new BleException("disconnected with status " + status));
						} else if (state == CONNECTED) {
							close();
							g.close();
							callback.onDisConnected(false, device, g, status);
						}
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt || state != CONNECTING) {
						return;
					}
					if (status != BluetoothGatt.GATT_SUCCESS) {
						fail(new BleException("service discovery failed with status " + status));
						return;
					}
					main.removeCallbacks(connectTimeout);
					state = CONNECTED;
					connected.put(device.getMac(), Connection.this);
					log("connected " + device.getMac());
					callback.onConnectSuccess(device, g, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt || writeCallback == null) {
						return;
					}
					if (status != BluetoothGatt.GATT_SUCCESS) {
						endWrite(new BleException("write failed with status " + status));
						return;
					}
					main.removeCallbacks(writeTimeout);
					BleWriteCallback cb = writeCallback;
					byte[] justWrite = packets.get(current);
					current++;
					if (current == packets.size()) {
						writeCallback = null;
					}
					cb.onWriteSuccess(current, packets.size(), justWrite);
					if (writeCallback != null && state == CONNECTED) {
						writeNext();
					}
				}
			});
		}
	}
}
