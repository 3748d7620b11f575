package app.wireless;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The adapter's last system event. Byte 0 counts the history entries waiting to be read; 0 (or an
 * empty event) means none.
 */
public final class SystemEventData {

	public static volatile int historyValue;

	public static void parse(BluetoothGattCharacteristic ch) {
		byte[] value = ch.getValue();
		historyValue = (value == null || value.length == 0) ? 0 : value[0] & 0xFF;
	}
}
