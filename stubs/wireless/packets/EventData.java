/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's packet class packets.EventData: keeps the
 * packet's bytes and shows them when logged.
 */
package packets;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public class EventData {

    private final byte[] value;

    public EventData(BluetoothGattCharacteristic characteristic) {
        value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
    }

    @Override
    public String toString() {
        return "EventData" + Arrays.toString(value);
    }
}
