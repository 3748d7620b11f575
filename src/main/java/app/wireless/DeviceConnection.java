package app.wireless;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.UUID;

import ble.BleGattManager;
import eld.adapter.Logger2;

/**
 * The app's link to one WirelessLink adapter over the J-Bus SDK's GATT manager: connects, reads
 * and writes characteristics by UUID and tells the controller (BleEventListener) what happens:
 * link up or down, characteristics read or notified, writes confirmed. A request's callback runs
 * after the controller has been told. The adapter's system events (which announce new history) are
 * passed on only once its stored history has been read out (resetHistory).
 */
public class DeviceConnection implements BleGattManager.Listener {

	private static final String TAG = "DeviceConnection";

	public interface ConnectionCallback {
		void onRequestFailed();

		void onRequestCompleted(BluetoothGattCharacteristic characteristic);
	}

	private final BluetoothDevice device;
	private final BleEventListener listener;
	private final BleGattManager gatt;
	private volatile boolean connected;
	private volatile boolean systemEvents;

	public DeviceConnection(Context context, BluetoothDevice device, BleEventListener listener) {
		this.device = device;
		this.listener = listener;
		this.gatt = new BleGattManager(context);
	}

	public void connect() {
		gatt.connect(device, this);
	}

	/** Closes the link without a disconnect notice; pending requests are dropped. */
	public void disconnect() {
		connected = false;
		systemEvents = false;
		gatt.disconnect();
	}

	public boolean isUsable(String caller) {
		if (!connected) {
			Logger2.Companion.logDevice(TAG, caller + ": no link to " + device.getAddress());
		}
		return connected;
	}

	/** READ reads the characteristic; WRITE writes the single byte 1 to it, a command to the adapter. */
	public void write(JbusUuids.WriteMode mode, UUID uuid, ConnectionCallback callback) {
		if (mode == JbusUuids.WriteMode.READ) {
			gatt.read(uuid, result(callback, false));
		} else {
			gatt.write(uuid, new byte[]{1}, result(callback, true));
		}
	}

	public void writeConfig(JbusUuids.WriteMode mode, UUID uuid, byte[] value, String description) {
		if (mode == JbusUuids.WriteMode.READ) {
			write(mode, uuid, null);
			return;
		}
		Logger2.Companion.logDevice(TAG, description + ": " + uuid);
		gatt.write(uuid, value, result(null, true));
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, ConnectionCallback callback, String description) {
		Logger2.Companion.logDevice(TAG, description + ": " + characteristic.getUuid());
		gatt.write(characteristic.getUuid(), value, result(callback, true));
	}

	/** The stored history has been read out: from now on system events are passed on. */
	public void resetHistory() {
		systemEvents = true;
	}

	@Override
	public void onConnected() {
		connected = true;
		listener.onDeviceConnected();
	}

	@Override
	public void onDisconnected() {
		connected = false;
		systemEvents = false;
		listener.onDeviceDisconnected();
	}

	@Override
	public void onNotification(BluetoothGattCharacteristic characteristic) {
		if (systemEvents || !characteristic.getUuid().equals(JbusUuids.CharUuids.SYSTEM_EVENT)) {
			listener.onCharacteristicReceived(characteristic);
		}
	}

	private BleGattManager.Result result(final ConnectionCallback callback, final boolean written) {
		return new BleGattManager.Result() {
			@Override
			public void onResult(BluetoothGattCharacteristic characteristic) {
				if (written) {
					listener.onCharacteristicWritten(characteristic);
				} else {
					listener.onCharacteristicReceived(characteristic);
				}
				if (callback != null) {
					callback.onRequestCompleted(characteristic);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onRequestFailed();
				}
			}
		};
	}
}
