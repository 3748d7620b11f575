/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's bus configuration (bus.BusConfigBytes): the
 * adapter's configuration bytes as last read from it or restored by the app, and what the app
 * noted about the bus. build() is the payload the app flashes to the adapter, the bytes held now.
 * configState is 1 once the app has checked the adapter's configuration, 0 before.
 */
package bus;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public final class BusConfigBytes {

    public static volatile int configState;
    public static volatile boolean restorePending;
    /** Whether the last applied bytes replaced different ones. */
    public static volatile boolean configValueInvalidated;
    public static volatile int busType = -1;
    public static volatile int sourceAddress = -1;
    public static volatile long odometerRaw = -1;
    /** The adapter's odometer filter value, -1 when none is set. */
    public static volatile int filterValue = -1;

    private static byte[] bytes = new byte[0];

    private BusConfigBytes() {
    }

    public static synchronized void applyCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
        configValueInvalidated = !Arrays.equals(bytes, value);
        bytes = value;
    }

    public static synchronized byte[] getBytes() {
        return bytes.clone();
    }

    public static byte[] build() {
        return getBytes();
    }
}
