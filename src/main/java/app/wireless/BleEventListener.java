package app.wireless;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What the WirelessLink link reports to its controller: the GATT connection's events and what
 * CharacteristicHandler reads out of the adapter's characteristics.
 */
public interface BleEventListener {

	void setNotifications(boolean enabled);

	void onDeviceConnected();

	void onDeviceDisconnected();

	void enableWatchDog();

	void onConfigValue(ConfigFlag flag);

	void onConfigRead();

	void onPowerChanged(boolean powerPresent, boolean powerReset);

	void onHistoryRead();

	void onTimeEmpty(BluetoothGattCharacteristic characteristic);

	void onCharacteristicReceived(BluetoothGattCharacteristic characteristic);

	void onCharacteristicWritten(BluetoothGattCharacteristic characteristic);
}
