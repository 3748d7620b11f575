/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's packet class packets.HistoryData: keeps the
 * packet's bytes and shows them when logged.
 */
package packets;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public class HistoryData {

    private final byte[] value;

    public HistoryData(BluetoothGattCharacteristic characteristic) {
        value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
    }

    @Override
    public String toString() {
        return "HistoryData" + Arrays.toString(value);
    }
}
