package app.wireless;

import java.util.UUID;

/**
 * The WirelessLink adapter's GATT characteristics by what they carry, and the two kinds of request.
 * Some names are one characteristic seen from two sides: the config the controller reads
 * (CharUuids.CONFIG) is the one the handler takes in (ConfigCharacteristics.CONFIG), the watchdog
 * the handler checks is the one the controller writes, the time the adapter asks for (TIME_SYNC)
 * is written back to it (TIME_CONFIG), ENGINE_HOURS is the odometer/engine-hours record, and the
 * history entry the controller drains (HISTORY_ENTRY) is the record the handler parses (HISTORY).
 * The adapter vendor's UUID table is not in the tree; these are the ones the stand-in adapter in
 * stubs/wireless is fed under.
 */
public final class JbusUuids {

	public enum WriteMode { READ, WRITE }

	private static UUID uuid(int id) {
		return UUID.fromString(String.format("%08x-4a42-5553-8000-00805f9b34fb", id));
	}

	public static final class CharUuids {
		public static final UUID GENERIC_EVENT = uuid(0x2001);
		public static final UUID SYSTEM_EVENT = uuid(0x2002);
		public static final UUID SPEED_RPM = uuid(0x2003);
		public static final UUID ODOMETER = uuid(0x2004);
		public static final UUID ODOMETER_HOURS = uuid(0x2005);
		public static final UUID ENGINE_HOURS = ODOMETER_HOURS;
		public static final UUID VIN = uuid(0x2006);
		public static final UUID TELEMATICS = uuid(0x2007);
		public static final UUID HISTORY_ENTRY = uuid(0x2008);
		public static final UUID HISTORY = HISTORY_ENTRY;
		public static final UUID EVENT_HISTORY = uuid(0x2009);
		public static final UUID HISTORY_SUMMARY = uuid(0x200a);
		public static final UUID TELEMATICS_DATA = uuid(0x200b);
		public static final UUID FUEL = uuid(0x200c);
		public static final UUID LOCATION = uuid(0x200d);
		public static final UUID STATUS = uuid(0x200e);
		public static final UUID CONFIG = uuid(0x3001);
	}

	public static final class ConfigCharacteristics {
		public static final UUID CONFIG = CharUuids.CONFIG;
		public static final UUID CONFIG_STATUS = uuid(0x3002);
		public static final UUID FIRMWARE = uuid(0x3003);
		public static final UUID WATCHDOG = uuid(0x3004);
		public static final UUID WATCH_DOG = WATCHDOG;
		public static final UUID TIME_CONFIG = uuid(0x3005);
		public static final UUID TIME_SYNC = TIME_CONFIG;
		public static final UUID BUS_CONFIG = uuid(0x3006);
	}
}
