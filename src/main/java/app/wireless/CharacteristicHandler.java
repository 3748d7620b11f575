/*
 * Routes each incoming Bluetooth GATT characteristic by its UUID to a parser and pushes the
 * decoded values into shared singletons (OdometerStore, JbusClient, TelematicsState,
 * BusConfigBytes, AdapterState), into an optional vehicle sink, and into status and history
 * listeners. Across calls the handler keeps an engine state tracker, the last power mode, a
 * location cold-start deadline and an odometer log timer. The key for the stored bus config
 * includes the firmware version last taken from the firmware characteristic. The speed/RPM,
 * odometer-hours, VIN, telematics and history branches return early; the other branches fall
 * through to the later UUID checks.
 */
package app.wireless;

import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import bus.BusConfigBytes;
import bus.ConfigBuilder;
import bus.ConfigEventData;
import bus.ConfigStatusData;
import bus.JbusClient;

import app.wireless.ConfigFlag;

import eld.adapter.AdapterState;
import eld.adapter.AdapterType;
import eld.adapter.FeatureFlags;
import eld.adapter.Logger2;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import packets.EventData;
import packets.HistoryData;
import packets.TelematicsData;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import records.CachedRecord;
import records.EventState;
import records.LocationData;
import records.LocationUtil;
import records.RecordFilter;

import telematics.TelematicsState;

import vehicle.DataListener;
import vehicle.DeviceMode;
import vehicle.EngineStateTracker;
import vehicle.MotionState;
import vehicle.OdometerStore;

/**
 * Holds the per-connection state for decoding adapter notifications; the vehicle sink stays null
 * until setVehicleSink is called, and every forward to it is skipped while it is null.
 */
public class CharacteristicHandler {
    private BleEventListener statusListener;
    private EventData lastHistoryData;
    /**
     * Set from EVENT_HISTORY notifications with a HistoryData, while lastHistoryData holds an
     * EventData from HISTORY_SUMMARY; in the shown code both are only stored and logged.
     */
    private HistoryData lastEventData;
    private TelematicsData lastTelematicsData;
    private DataListener vehicleSink;
    private DataListener historyListener;
    private EngineStateTracker stateTracker;
    /**
     * Starts at Na so that the first PowerOn or PowerOff mode after connecting counts as a power
     * transition.
     */
    private DeviceMode lastPowerState = DeviceMode.Na;
    /**
     * Zero means no odometer line has been logged yet; after that it holds the time of the last
     * periodic odometer log.
     */
    private long lastOdometerLogTime = 0;
    /**
     * -1 means no valid telematics fix has been seen yet; otherwise it is the wall-clock time in
     * milliseconds after which locations are forwarded.
     */
    private long locationDelayUntil = -1;
    /**
     * The constructor starts this at -1 and the VIN branch logs only while it is below 5, so at
     * most six VIN fetches are logged (counts -1 through 4).
     */
    private int vinFetchCount;

    CharacteristicHandler(BleEventListener statusListener, DataListener historyListener) {
        this.statusListener = statusListener;
        this.vehicleSink = null;
        this.historyListener = historyListener;
        stateTracker = new EngineStateTracker();
        vinFetchCount = -1;
    }

    /**
     * True while no deadline is set yet (-1) or the current time is still before the deadline; the
     * telematics branch handles the -1 case itself before calling this.
     */
    private boolean isLocationDelayActive() {
        return this.locationDelayUntil == -1 || System.currentTimeMillis() < this.locationDelayUntil;
    }

    /**
     * Compares the adapter's current bus config bytes with the copy stored under a key built from
     * vehicle id, device serial and firmware version. If nothing is stored, the current bytes are
     * saved and the result is false. Otherwise bytes 4, 5 and 7 to 16 are ignored, and byte 3
     * counts only while byte 2 is not 0xFF. For example, with current[2] == 0xFF a different byte
     * 3 is not a difference, but a different byte 0 is. On any difference the stored bytes are
     * written back and true is returned.
     */
    private boolean restoreConfigIfNeeded() {
        final String vehicleId = FeatureFlags.getVehicleId();
        final String deviceSerial  = FeatureFlags.getDeviceSerial();
        final String firmware = AdapterState.INSTANCE.getFirmwareVersion();

        final String key = ConfigBuilder.build(vehicleId, deviceSerial, firmware);
        byte[] savedConfig = FeatureFlags.loadConfig(key);
        boolean differentConfigFound = false;
        if (savedConfig == null) {
            final ConfigBuilder builder = new ConfigBuilder();
            builder.setIdentity(vehicleId, deviceSerial, firmware);
            builder.setConfig(BusConfigBytes.getBytes());
            Logger2.INSTANCE.logDevice("[JBusConfig]","First Connect! Setting DB Empty. Storing current value from adapter :: " + builder);
            FeatureFlags.saveConfig(builder.getKey(), builder.getValue());
        } else {
            byte[] current = BusConfigBytes.getBytes();
            Logger2.INSTANCE.logDevice("[JBusConfig]", "[COMPARE] :: \nCurrent: " + Arrays.toString(current) + "\nStored: " + Arrays.toString(savedConfig ));
            // The loop runs over the length of the current bytes and reads savedConfig at the same
            // indexes.
            for(int i=0; i < current.length; i++) {
                switch (i) {
                    case 3:
                        // byte 3 is only compared while byte 2 is set
                        if ((current[2] != (byte)0xFF) && (savedConfig[i] != current[i])) {
                            differentConfigFound = true;
                        }
                        break;
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // these bytes are not compared
                        break;
                    default:
                        if (savedConfig[i] != current[i]) {
                            differentConfigFound = true;
                        }
                        break;
                }
            }
        }
        if(differentConfigFound) {
            Logger2.INSTANCE.logDevice("[JBusConfig]", "Config from DB: " + savedConfig);
            // An empty characteristic carries the stored bytes so they go through the same
            // applyCharacteristic call that the CONFIG branch uses for received values.
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(null, 0 ,0);
            characteristic.setValue(savedConfig);
            BusConfigBytes.applyCharacteristic(characteristic);
            Logger2.INSTANCE.logDevice("[JBusConfig]", "Configurations had to be restored");
        }
        // Set on every call, so after the CONFIG branch clears it, the flag ends up true again
        // once this method has run.
        BusConfigBytes.restorePending = true;
        return differentConfigFound;
    }

    public void handleCharacteristic(BluetoothGattCharacteristic ch) {
        UUID uuid = ch.getUuid();

        // Every generic event is parsed, but only events with a non-zero event code are logged;
        // the branch does not return, so the later UUID checks still run.
        if (uuid.equals(JbusUuids.CharUuids.GENERIC_EVENT)) {
            ConfigEventData configEvent = new ConfigEventData();
            configEvent.parse(ch);

            String devStr = configEvent.toString();
            if(configEvent.eventCode != 0) {
                Logger2.INSTANCE.logDevice("GenericEventData", devStr);
            }
        }

            // Reports one ConfigFlag per received config: ConfigOk by default, or RestoringConfig
            // when configState was not yet 1 (it is then set to 1) or when the stored config
            // differed and was written back.
            if (uuid.equals(JbusUuids.ConfigCharacteristics.CONFIG)) {
            Logger2.INSTANCE.logDevice("[JBusConfig]", "[RECEIVE ConfigCharacteristic] :: " + Arrays.toString(ch.getValue()));
            BusConfigBytes.applyCharacteristic(ch);
            // Cleared before restoreConfigIfNeeded runs, which sets it again at its end.
            BusConfigBytes.restorePending = false;
            Logger2.INSTANCE.logDevice("[JBusConfig]", "[RECEIVE ConfigCharacteristic] :: Value.invalidated: " + BusConfigBytes.configValueInvalidated);
            ConfigFlag configAction = ConfigFlag.ConfigOkFlag;
            if (BusConfigBytes.configState != 1) {
                configAction = ConfigFlag.RestoringConfigFlag;
                BusConfigBytes.configState = 1;
            }
            if (restoreConfigIfNeeded()) {
                configAction = ConfigFlag.RestoringConfigFlag;
            }
            statusListener.onConfigValue(configAction);
        }

        // Does anything only when bit 0x4000 of the status flags is set. If bit 0x8000 is also
        // set, only the default-applied text is logged. Otherwise status 0 reports
        // ConfigNotChanged, 1 or 2 report ConfigSaved, 3 or 4 report ConfigSavingFail, and any
        // other status reports nothing and logs just the base text.
        if (uuid.equals(JbusUuids.ConfigCharacteristics.CONFIG_STATUS)) {
            ConfigStatusData cfgStatus = new ConfigStatusData(ch);
            if ((cfgStatus.flags & 0x4000) > 0) {
                String statusStr = "OdometerFilterConfirmed: ";
                statusStr += "[configuration status report supported]";
                if ((cfgStatus.flags & 0x8000) > 0) {
                    statusStr += "\r\nDefault configuration applied";
                } else {
                    String statusStrText = null;
                    switch (cfgStatus.getStatus()) {
                        case 0:
                            statusStrText = "Configuration was not changed";
                            statusListener.onConfigValue(ConfigFlag.ConfigNotChangedFlag);
                            break;
                        case 1:
                        case 2:
                            statusStrText = "Configuration saved";
                            statusListener.onConfigValue(ConfigFlag.ConfigSavedFlag);
                            break;
                        case 3:
                        case 4:
                            statusStrText = "Configuration saving failed";
                            statusListener.onConfigValue(ConfigFlag.ConfigSavingFailFlag);
                            break;
                    }

                    if (statusStrText != null) {
                        statusStr += "\r\n" + statusStrText;
                    }
                }
                Logger2.INSTANCE.logDevice("JBusConfig", statusStr);
            }
        }

        // Keeps only the text before the first space, so "1.2 build" becomes "1.2"; a null string
        // stores an empty version. This value becomes part of the stored-config key used by
        // restoreConfigIfNeeded.
        if (uuid.equals(JbusUuids.ConfigCharacteristics.FIRMWARE)) {
            String versionText = ch.getStringValue(0);
            String version = (versionText != null) ? versionText.split(" ")[0] : "";
            AdapterState.INSTANCE.setFirmwareVersion(version);
        }

        if (uuid.equals(JbusUuids.CharUuids.SYSTEM_EVENT)) {
            Logger2.INSTANCE.logDevice("WirelessLink:ChHandler", "SystemEven");
            SystemEventData.parse(ch);
            // A non-zero history value asks the status listener to start a history read.
            if (SystemEventData.historyValue != 0) {
                Logger2.INSTANCE.logDrivingLogs("[JBusHistory]:", "SystemEventHandler: historyValue = " + SystemEventData.historyValue + " push read history event");
                statusListener.onHistoryRead();
            }
        }

        // Decodes speed and RPM and drives the power-state logic from them; the branch returns at
        // its end, so no later UUID check runs for this characteristic.
        if (uuid.equals(JbusUuids.CharUuids.SPEED_RPM)) {
            float speed;
            double rpm;
            String speedStr = "";
            String rpmStr = "";

            final int SPEED_ERROR_CODE = 0xFFFF;
            final int RPM_ERROR_CODE = 0xFFFF;

            // Speed is an unsigned 16-bit value at offset 2, and RPM is an unsigned 16-bit value
            // at offset 7.
            int encodedSpeed = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
            int encodedRpm = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);

            // If either field holds the 0xFFFF error code, both speed and RPM become -1, and those
            // -1 values still reach OdometerStore, JbusClient and the state tracker below.
            if (encodedSpeed == SPEED_ERROR_CODE || encodedRpm == RPM_ERROR_CODE) {
                speed = -1.0f;
                rpm = -1;
                speedStr = " [Speed:ErrorByte][" + encodedSpeed + "] ";
                rpmStr = " [RPM:ErrorByte][" + encodedRpm + "]";
            } else {
                // Raw 20000 gives 0.002428 × 20000 = 48.56 for speed; RPM is the raw value divided
                // by 4, so raw 6000 gives 1500.
                speed =  0.0024280f * encodedSpeed;
                rpm    = (0.25*encodedRpm);
            }

            OdometerStore.INSTANCE.setRpm((int) rpm);
            OdometerStore.INSTANCE.setSpeed(speed);
            OdometerStore.INSTANCE.refresh();

            JbusClient client = JbusClient.INSTANCE;
            client.setRpm(rpm);
            client.setSpeed(speed);

            // The tracker turns the RPM and speed sample into a device mode and a motion state,
            // which the checks below use.
            this.stateTracker.update((int) rpm, speed);
            DeviceMode mode = this.stateTracker.getMode();
            MotionState motion = this.stateTracker.getMotionState();

            // Power handling runs only for a valid RPM and a known mode. A PowerOff mode forces
            // the sink speed to 0.
            if (rpm != -1){
                if (this.vehicleSink != null)
                    this.vehicleSink.setRpm((int) rpm);

                rpmStr = String.format(Locale.getDefault(), " RPM:[%.2f]", rpm);
                if (mode != DeviceMode.Na){
                    if (this.vehicleSink != null) {
                        if (mode == DeviceMode.PowerOff)
                            this.vehicleSink.setSpeed(0.0f);
                        this.vehicleSink.setDeviceMode(mode);
                    }

                    // On a change of mode, PowerOn turns notifications on and requests a config
                    // read; any other mode turns them off and reports onPowerChanged(true, true).
                    if (lastPowerState != mode) {
                        if (mode == DeviceMode.PowerOn) {
                            statusListener.setNotifications(true);
                            statusListener.onConfigRead();
                        } else {
                            statusListener.setNotifications(false);
                            statusListener.onPowerChanged(true, true);
                        }
                    }
                    lastPowerState = mode;

                    // Every valid PowerOn sample also reports whether the vehicle is stopped, that
                    // is, whether speed equals 0.
                    if (mode == DeviceMode.PowerOn)
                        statusListener.onPowerChanged(speed == 0.0f, false);
                }
            }

            // A speed is forwarded only in PowerOn mode with a valid reading.
            if (speed != -1 && mode == DeviceMode.PowerOn){
                speedStr = String.format(Locale.getDefault(), " Speed:[%.2f]", speed);
                // A speed is rejected and only logged when it is above 0 with RPM at or below 0,
                // when the raw value is 0xCD30, when it is above 110, or when it is above 60 with
                // RPM below 500. For example, 70 at 400 RPM is rejected and the sink keeps its
                // previous speed.
                if (speed > 0 && rpm <= 0.0 || encodedSpeed == 0xCD30 || speed > 110 || (speed > 60 && rpm < 500)){
                    Logger2.INSTANCE.logVehicle("[HANDLER_STATS]", "[ERROR] unexpected speed value handled");
                }else {
                    // An accepted speed reaches the sink only when the motion state is known:
                    // InMotion passes the speed, and any other known state passes 0.
                    if (this.vehicleSink != null)
                        if (motion != MotionState.Na)
                            this.vehicleSink.setSpeed(motion == MotionState.InMotion ? speed : 0);
                }
            } else {
                // An invalid speed, or any mode other than PowerOn, sets the sink speed to 0.
                if (this.vehicleSink != null)
                    this.vehicleSink.setSpeed(0.0f);
            }
            if (mode != DeviceMode.Na) {
                Logger2.INSTANCE.logVehicle("[HANDLER_STATS]", " | State:[" + mode + "] " + rpmStr + speedStr);
            }
            return;
        }

        // Odometer notifications with no value are ignored; the reading is always parsed, but it
        // is used only when autodetect is enabled.
        if (uuid.equals(JbusUuids.CharUuids.ODOMETER)) {
            if (ch.getValue() == null)
                return;

            OdometerParser.Reading reading = OdometerParser.parse(ch);

            if(FeatureFlags.isAutodetectEnabled()) {
                OdometerParser.Reading selectedReading;
                // With odometer filtering enabled, the last filtered reading, when one is present,
                // takes the place of the reading just parsed.
                if (FeatureFlags.isFilterOdometerEnabled() && OdometerParser.lastFiltered != null) {
                    selectedReading = OdometerParser.lastFiltered;
                    Logger2.INSTANCE.logArrayOdo("WirelessLink:ChHandler", "Autodetect.FilterOdometer: " + selectedReading.toString());
                } else {
                    selectedReading = reading;
                    Logger2.INSTANCE.logArrayOdo("WirelessLink:ChHandler", "Autodetect.AutoOdometer: " + selectedReading.toString());
                }
                // A reading counts as valid only when bus type, source address and miles are all
                // different from -1; otherwise the client text becomes "unknown" and the sink and
                // OdometerStore are not updated.
                if(selectedReading.busType != -1  &&
                        selectedReading.sourceAddress != -1  &&
                        selectedReading.odometerMiles != -1 ){
                    if (this.vehicleSink != null) {
                        this.vehicleSink.setOdometer((float) selectedReading.odometerMiles);
                    }

                    OdometerStore.INSTANCE.setOdometer(selectedReading.odometerMiles);
                    JbusClient.INSTANCE.setOdometerText(selectedReading.toString());
                }else {
                    JbusClient.INSTANCE.setOdometerText("unknown");
                }

                // The telematics odometer text is set even for an invalid reading, in which case
                // it formats the -1 miles value.
                TelematicsState.INSTANCE.setOdometerText(UnitFormat.format((float) selectedReading.odometerMiles, 2));
            }
            // Cleared after every odometer notification, whether or not autodetect is on, so a
            // filtered reading is used only if it is set again before the next one.
            OdometerParser.lastFiltered = null;
        }

        // The raw odometer fields are decoded here only when autodetect is off; engine hours are
        // decoded below in both modes.
        if (uuid.equals(JbusUuids.CharUuids.ODOMETER_HOURS)) {
            double odometer;
            String odometerStr,engineHoursStr;
            long engineHours;

            String unit = "Unknown";
            if( !FeatureFlags.isAutodetectEnabled() ){
                final long UINT32_ERROR_CODE = 0xFFFFFFFFL;
                // Byte 4 is the source address and byte 5 the controller bus (0 J1708/J1587, 1
                // J1939, 2 OBDII); both are copied into BusConfigBytes.
                int sourceAddress  =  ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                int coontrollerBus =  ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);

                BusConfigBytes.busType = coontrollerBus;
                BusConfigBytes.sourceAddress = sourceAddress;
                // The signed value from getIntValue is masked to an unsigned 32-bit value so that
                // the all-ones error code compares correctly.
                long odoMeterValue = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) & UINT32_ERROR_CODE;
                BusConfigBytes.odometerRaw = odoMeterValue;
                // Starts the log timer on the first decoded notification, so the periodic log
                // below first fires about one minute later.
                if (lastOdometerLogTime  == 0) {
                    lastOdometerLogTime = System.currentTimeMillis();
                }
                switch(coontrollerBus) {
                    case 0:
                        odometerStr = "J1708/J1587";
                        break;
                    case 1:
                        odometerStr = "J1939";
                        break;
                    case 2:
                        Logger2.INSTANCE.logDebug("WirelessLink:ChHandler", "OdometerValue: " + odoMeterValue * 0.003106856 );
                        odometerStr = "OBDII";
                        break;
                    default:
                        odometerStr = "Unknown";
                        break;
                }

                String odomsg = "SenderControllerBus: " + odometerStr + " SourceAddress: " + sourceAddress + " Odometer: ";
                if (odoMeterValue == UINT32_ERROR_CODE) {
                    JbusClient.INSTANCE.setOdometerText("Unknown");
                    odomsg += "Unknown \n";
                    Logger2.INSTANCE.logArrayOdo("WirelessLink:ChHandler", "Filter is enabled " + (BusConfigBytes.filterValue != -1) + " [invalid value] " + odomsg);
                }else {
                    // Each raw unit is 0.003106856 miles, which equals 0.005 divided by 1.609344;
                    // raw 1,000,000 gives 3106.856 miles.
                    odometer = odoMeterValue * 0.003106856;
                    OdometerStore.INSTANCE.setOdometer(odometer);
                    String odometerText = String.format(Locale.getDefault(), "%s SA(%s) %.1f miles", odometerStr, sourceAddress, odometer);
                    JbusClient.INSTANCE.setOdometerText(odometerText);
                    odomsg += String.format(Locale.getDefault(), "%.1f miles \n", odometer);
                    if( !FeatureFlags.isAutodetectEnabled() ) {
                        // Source address 255 keeps the value out of the sink and the telematics
                        // text but still updates OdometerStore and JbusClient above.
                        if (sourceAddress != 255) {
                            if (this.vehicleSink != null) {
                                this.vehicleSink.setOdometer((float) odometer);
                            }
                            TelematicsState.INSTANCE.setOdometerText(UnitFormat.format((float) odometer, 2));
                        }else {
                            Logger2.INSTANCE.logArrayOdo("WirelessLink:ChHandler", "Filter is enabled " + (BusConfigBytes.filterValue != -1) + " [invalid value] " + odomsg);
                        }
                    }
                }

                if (lastOdometerLogTime  == 0) {
                    lastOdometerLogTime = System.currentTimeMillis();
                    Logger2.INSTANCE.logArrayOdo("WirelessLink:ChHandler", "Filter is enabled " + (BusConfigBytes.filterValue != -1) + " " + odomsg);
                }

                // Logs the odometer line at most once a minute and then restarts the timer.
                if (lastOdometerLogTime < System.currentTimeMillis() - 1000*60) {
                    Logger2.INSTANCE.logArrayOdo("WirelessLink:ChHandler", "Filter is enabled " + (BusConfigBytes.filterValue != -1) + " " + odomsg);
                    lastOdometerLogTime = System.currentTimeMillis();
                }
            }

            final long UINT32_ERROR_CODE = 0xFFFFFFFFL;
            // Engine hours are an unsigned 32-bit count of seconds at offset 6; for example, 3725
            // logs as "1h 2m 5s" and is stored as 3725 / 3600 ≈ 1.035 hours.
            engineHours = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 6) & UINT32_ERROR_CODE;
            String hourStr;
            if (engineHours == UINT32_ERROR_CODE) {
                engineHoursStr = "[engineHours]: " + unit;
            }else {
                long hours = engineHours / 3600;
                long minutes = (engineHours - hours * 3600) / 60;
                long seconds = engineHours % 60;
                hourStr = "[engineHours]: " + Long.toString(hours) + "h " + Long.toString(minutes) + "m";
                if (seconds > 0) {
                    hourStr += " " + Long.toString(seconds) + "s";
                }
                engineHoursStr = hourStr;
            }
            Logger2.INSTANCE.logDebug("WirelessLink:ChHandler", engineHoursStr);

            // The all-ones error code stores -1 hours in JbusClient and OdometerStore and leaves
            // the sink unchanged.
            if (engineHours != UINT32_ERROR_CODE) {
                OdometerStore.INSTANCE.setEngineHours(engineHours / 3600.0);
                JbusClient.INSTANCE.setEngineHours(engineHours / 3600.0);
                if (this.vehicleSink != null) {
                    this.vehicleSink.setEngineHours(engineHours / 3600.0f);
                }
            }else {
                JbusClient.INSTANCE.setEngineHours(-1);
                OdometerStore.INSTANCE.setEngineHours(-1);
            }
            return;
        }

        UUID vinUuid = JbusUuids.CharUuids.VIN;
        // A VIN containing '*' is split on it. One part gives that part. With two parts the first
        // is used unless it is empty, so "*1ABC" gives "1ABC". Three or more parts leave the VIN
        // empty. Since split drops trailing empty strings, "ABC*" gives "ABC".
        if (uuid.equals(vinUuid)) {
            Logger2.INSTANCE.logDebug("CheckVin","Receive UUIDs.JBus.VIN");
            String vin = ch.getStringValue(0);
            if (ch.getValue().length > 0) {
                Logger2.INSTANCE.logDebug("CheckVin","Receive UUIDs.JBus.VIN lenth:" + ch.getValue().length);

                String parsedVin = "";
                if (vin.contains("*")) {
                    String[] parts = vin.split("\\*");
                    if(parts.length == 1) {
                        parsedVin = parts[0];
                    } else if (parts.length == 2) {
                        parsedVin = parts[0];
                        if (parsedVin.length() == 0) {
                            parsedVin = parts[1];
                        }
                    }
                } else {
                    parsedVin = vin;
                }

                if (this.vehicleSink != null) {
                    this.vehicleSink.setVin(parsedVin);
                }
            }else {
                statusListener.onConfigRead();
            }
            if (vinFetchCount < 5) {
                Logger2.INSTANCE.logDevice("FETCH_VIN", vin);
                vinFetchCount += 1;
            }

            Logger2.INSTANCE.logDebug("CheckVin","handleCharacteristic: VIN: " + vin);
            return;
        }

        // Decodes oil pressure, location and value sources from a telematics packet, reading each
        // field only when the packet is long enough for it.
        if (uuid.equals(JbusUuids.CharUuids.TELEMATICS)) {
            if(ch.getValue().length >= 16) {
                // Byte 15 holds the raw oil pressure, and 255 stores -1.
                int pressureValue = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15);
                Logger2.INSTANCE.logDebug("TELEMATIC", "EngineOilPressure:: " + pressureValue);
                if(pressureValue != 255){
                    // Positive raw pressure is scaled by 0.5802, e.g. 100 becomes 58.02. Zero
                    // stores -1.
                    if (pressureValue > 0){
                        TelematicsState.INSTANCE.setEngineOilPressure((float)(0.5802 * pressureValue));
                        Logger2.INSTANCE.logDebug("TELEMATIC", "TELEMATIC::EngineOilPressure::value " + pressureValue);
                    }else {
                        Logger2.INSTANCE.logDebug("TELEMATIC", "TELEMATIC::EngineOilPressure::Error value:: " + pressureValue);
                        TelematicsState.INSTANCE.setEngineOilPressure (-1);
                    }
                }else{
                    TelematicsState.INSTANCE.setEngineOilPressure (-1);
                }
            }
            if(ch.getValue().length >= 35) {
                // Latitude and longitude are signed 32-bit values at offsets 27 and 31; a
                // converted value of -1 for either one is treated as unavailable.
                int lat = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 27);
                int lng = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 31);

                TelematicsState.INSTANCE.setLocationText(LocationUtil.formatLocation(lat, lng));

                double latitude = LocationUtil.toDegrees(lat);
                double longitude = LocationUtil.toDegrees(lng);
                String locationText = LocationUtil.formatLocation(lat, lng);
                if(latitude != -1 && longitude != -1) {
                    // A fix that LocationUtil reports as stuck is never forwarded and is only
                    // logged with a [STUCK] mark.
                    boolean isInvalidLocation = LocationUtil.isStuck(latitude, longitude);

                    if (!isInvalidLocation) {
                        // the first valid fix starts a delay; locations are passed on once it has run out
                        if (this.locationDelayUntil == -1) {
                            // The first valid fix is not forwarded; it starts a 20-second delay,
                            // and fixes arriving during the delay are only logged.
                            startLocationDelay(System.currentTimeMillis());
                            Logger2.INSTANCE.logDeviceLocationFile("LocationColdStart", "[init] valid location= " + locationText);
                        } else if (!isLocationDelayActive()) {
                            Logger2.INSTANCE.logDebug("[BlueLink] [ColdStart] Off. Ready to use location= ", locationText);
                            if (this.vehicleSink != null)
                                vehicleSink.setLocation(new LocationData(latitude, longitude, -1, 0, DateTime.now(DateTimeZone.UTC), AdapterType.WirelessLink));
                        } else {
                            Logger2.INSTANCE.logDeviceLocationFile("LocationColdStart", "[delay] with location= " + locationText);
                        }
                    }else{
                        if(isInvalidLocation)
                            locationText += " [STUCK]";
                        Logger2.INSTANCE.logDebug("LocationColdStart", "[invalid location] stuck/unavailable: " + locationText);
                    }
                }

                String logStrign = TextUtils.isEmpty(locationText) ? "unavailable" : locationText;
                Logger2.INSTANCE.logDeviceLocationFile("[BlueLink]", logStrign);
            }
            if (ch.getValue().length >= 36){
                // Byte 35 packs the odometer source in bits 0-1 and the engine-hours source in
                // bits 2-3; for example, 0x09 gives odometer 01 (from storage) and engine hours 10
                // (from bus).
                int summaryInfo   = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 35);
                if (summaryInfo >= 0 ) {
                    int odometerInfo  = summaryInfo & 0x03;
                    int engHoursInfo  = (summaryInfo >> 2  ) & 0x03;
                    // 0x00 : unknown, 0x01 : from storage, 0x02 : from bus, 0x03 : calculated
                    switch (odometerInfo) {
                        case 0x01:
                            OdometerStore.INSTANCE.setOdometerSource("[from storage]");
                            break;
                        case 0x02:
                            OdometerStore.INSTANCE.setOdometerSource("[from bus]");
                            break;
                        case 0x03:
                            OdometerStore.INSTANCE.setOdometerSource("[calculated]");
                            break;
                        default:
                            OdometerStore.INSTANCE.setOdometerSource("[unknown]");
                            break;
                    }

                    // 0x00 : unknown, 0x01 : from storage, 0x02 : from bus, 0x03 : calculated
                    switch (engHoursInfo) {
                        case 0x01:
                            OdometerStore.INSTANCE.setEngineHoursSource("[from storage]");
                            break;
                        case 0x02:
                            OdometerStore.INSTANCE.setEngineHoursSource("[from bus]");
                            break;
                        case 0x03:
                            OdometerStore.INSTANCE.setEngineHoursSource("[calculated]");
                            break;
                        default:
                            OdometerStore.INSTANCE.setEngineHoursSource("[unknown]");
                            break;
                    }
                }
            }
            return;
        }

        // Needs at least two bytes: byte 0 is only logged, and when bit 0 of byte 1 is set the
        // status listener enables the watchdog; otherwise the value is only logged.
        if (uuid.equals(JbusUuids.ConfigCharacteristics.WATCHDOG)) {
            Logger2.INSTANCE.logDevice("[JBusConfig]", "Checking WatchDog Mode +" + Arrays.toString(ch.getValue()));
            if(ch.getValue().length > 1) {
                int devMode       = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int watchDogInfo  = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                int watchdogValue = watchDogInfo & 0x01;
                if(watchdogValue > 0) {
                    Logger2.INSTANCE.logDevice("[JBusConfig]", "devMode-" + devMode + "  WatchDog Mode Disabled: " + watchDogInfo + "  " + watchdogValue);
                    statusListener.enableWatchDog();
                } else {
                    Logger2.INSTANCE.logDevice("[JBusConfig]", "devMode-" + devMode + "  WatchDog Mode Enabled: " + watchDogInfo + "  " + watchdogValue);
                }
            }
        }

        // Byte 0 is the record state; without a history listener the state is logged and nothing
        // else happens.
        if (uuid.equals(JbusUuids.CharUuids.HISTORY)) {
            CachedRecord record = new CachedRecord();
            int valLen = ch.getValue().length;
            int stateInfo = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,  0);
            Logger2.INSTANCE.logDrivingLogs("JBusHistory", "HISTORY: " + stateInfo);

            if (historyListener == null)
                return;

            // State 0 tells the listener with a null record that the adapter's history is empty.
            if (stateInfo == 0) {
                Logger2.INSTANCE.logDrivingLogs("DUMMY", "Call From Adapter HISTORY_EMPTY");
                historyListener.onHistoryRecord(null);
                Logger2.INSTANCE.logDrivingLogs("JBusHistory", "HISTORY_EMPTY");
                return;
            }

            // Only state 129 with at least 24 bytes yields a record; any other state or a shorter
            // packet is dropped without telling the listener.
            if (stateInfo == 129 && valLen >= 24) {
                int counter       = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                int eventState    = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,  3);
                int filterValue   = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 4);
                long distance     = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 8) & 0xFFFFFFFFL;
                long hoursValue   = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 12) & 0xFFFFFFFFL;
                int locationLat   = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 16);
                int locationLong  = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 20);

                record.setEventState(EventState.parse(eventState));
                record.setCounter(counter);
                // Raw distance counts 0.005 km units converted to miles, so 1,000,000 becomes
                // 3106.86 after two-decimal formatting; hours are raw seconds divided by 3600.
                record.setDistance(UnitFormat.format((float) ((distance * .005) / 1.609344), 2));
                record.setHours(hoursValue / 3600.0f);
                record.setLocation(LocationUtil.formatLocation(locationLat, locationLong));
                // A filter value of zero or below leaves the record without a filter.
                if(filterValue > 0)
                    record.setFilter(RecordFilter.parse(filterValue));

                historyListener.onHistoryRecord(record);
            }
            return;
        }

        if (uuid.equals(JbusUuids.CharUuids.EVENT_HISTORY)) {
            lastEventData = new HistoryData(ch);
            Logger2.INSTANCE.logFuel(lastEventData.toString());
        }

        if (uuid.equals(JbusUuids.CharUuids.HISTORY_SUMMARY)) {
            lastHistoryData = new EventData(ch);
            Logger2.INSTANCE.logFluids(lastHistoryData.toString());
        }

        if (uuid.equals(JbusUuids.CharUuids.TELEMATICS_DATA)) {
            lastTelematicsData = new TelematicsData(ch);
            Logger2.INSTANCE.logDebug("TELEMATICS", lastTelematicsData.toString());
        }

        if (uuid.equals(JbusUuids.ConfigCharacteristics.TIME_SYNC)) {
            long timeReceive = 0;
            Logger2.INSTANCE.logDebug("JBusConfig", "timeReceive.arrayValue: " + Arrays.toString(ch.getValue()));

            // The signed 32-bit value at offset 0 is only logged; the listener receives the whole
            // characteristic.
            timeReceive = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, 0);
            Logger2.INSTANCE.logDebug("JBusConfig", "timeReceive.timeValue: " + timeReceive);

            statusListener.onTimeEmpty(ch);
        }

        if (uuid.equals(vinUuid)) {
            String vin = ch.getStringValue(0);
            if (ch.getValue().length > 0) {

                String parsedVin = "";
                if (vin.contains("*")) {
                    String[] parts = vin.split("\\*");
                    if(parts.length == 1) {
                        parsedVin = parts[0];
                    } else if (parts.length == 2) {
                        parsedVin = parts[0];
                        if (parsedVin.length() == 0) {
                            parsedVin = parts[1];
                        }
                    }
                } else {
                    parsedVin = vin;
                }

                if (this.vehicleSink != null) {
                    this.vehicleSink.setVin(parsedVin);
                }
            }else {
                statusListener.onConfigRead();
            }
            Logger2.INSTANCE.logDebug("WirelessLink:ChHandler","handleCharacteristic: VIN: " + vin);
        }
    }

    /**
     * Sets the cold-start deadline 20 seconds after the given time, so a start of 1,000,000 ms
     * gives 1,020,000 ms; passing -1 resets to "no fix seen", and the next valid fix then starts a
     * new delay.
     */
    public void startLocationDelay(long startTimeMs) {
        this.locationDelayUntil = startTimeMs;
        if (startTimeMs != -1) {
            this.locationDelayUntil = this.locationDelayUntil + 1000 * 20;
        } else {
            Logger2.INSTANCE.logDebug("[LocationColdStart]", "[RESET]");
        }
    }

    /**
     * Replaces the sink used by all forwarding calls; passing null stops forwarding, while the
     * singletons and listeners are still updated.
     */
    public void setVehicleSink(DataListener sink) {
        this.vehicleSink = sink;
    }
}
