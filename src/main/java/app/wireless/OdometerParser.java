package app.wireless;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Locale;

/**
 * The adapter's ODOMETER record. A reading is laid out as in the odometer/engine-hours record:
 * odometer uint32 at 0 in 0.005 km counts, source address at 4, controller bus at 5. A second
 * reading at offset 6, when the record holds one, is the one the adapter's odometer filter picked;
 * it becomes lastFiltered. Missing or error values (0xFFFFFFFF, 0xFF) are -1.
 */
public final class OdometerParser {

	public static volatile Reading lastFiltered;

	public static Reading parse(BluetoothGattCharacteristic ch) {
		Reading filtered = read(ch, 6);
		if (filtered != null) {
			lastFiltered = filtered;
		}
		Reading reading = read(ch, 0);
		return reading != null ? reading : new Reading(-1, -1, -1);
	}

	private static Reading read(BluetoothGattCharacteristic ch, int offset) {
		if (ch.getValue().length < offset + 6) {
			return null;
		}
		long counts = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset) & 0xFFFFFFFFL;
		int sourceAddress = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4);
		int busType = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5);
		return new Reading(busType == 0xFF ? -1 : busType, sourceAddress == 0xFF ? -1 : sourceAddress,
				counts == 0xFFFFFFFFL ? -1 : counts * 0.003106856);
	}

	public static final class Reading {
		public final int busType;
		public final int sourceAddress;
		public final double odometerMiles;

		Reading(int busType, int sourceAddress, double odometerMiles) {
			this.busType = busType;
			this.sourceAddress = sourceAddress;
			this.odometerMiles = odometerMiles;
		}

		@Override
		public String toString() {
			String bus;
			switch (busType) {
				case 0: bus = "J1708/J1587"; break;
				case 1: bus = "J1939"; break;
				case 2: bus = "OBDII"; break;
				default: bus = "Unknown"; break;
			}
			return String.format(Locale.getDefault(), "%s SA(%s) %.1f miles", bus, sourceAddress, odometerMiles);
		}
	}
}
