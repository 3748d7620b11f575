/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's packet class packets.TelematicsData: keeps the
 * packet's bytes and shows them when logged.
 */
package packets;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public class TelematicsData {

    private final byte[] value;

    public TelematicsData(BluetoothGattCharacteristic characteristic) {
        value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
    }

    @Override
    public String toString() {
        return "TelematicsData" + Arrays.toString(value);
    }
}
