/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's config status parser (bus.ConfigStatusData):
 * flags are uint16 little-endian at 0, the status code uint8 at 2 (-1 when missing).
 */
package bus;

import android.bluetooth.BluetoothGattCharacteristic;

public class ConfigStatusData {

    public final int flags;
    private final int status;

    public ConfigStatusData(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue();
        flags = value.length < 2 ? 0 : (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
        status = value.length < 3 ? -1 : value[2] & 0xFF;
    }

    public int getStatus() {
        return status;
    }
}
