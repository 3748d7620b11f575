/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's generic event parser (bus.ConfigEventData):
 * byte 0 of the event is its code (0: no event), the rest its data.
 */
package bus;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public class ConfigEventData {

    public int eventCode;
    private byte[] data = new byte[0];

    public void parse(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue();
        eventCode = value.length == 0 ? 0 : value[0] & 0xFF;
        data = value.length < 2 ? new byte[0] : Arrays.copyOfRange(value, 1, value.length);
    }

    @Override
    public String toString() {
        return "eventCode=" + eventCode + " data=" + Arrays.toString(data);
    }
}
