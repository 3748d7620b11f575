/*
 * Runs one BLE adapter session and relays its data to an AdapterListener. A scan result moves
 * bleState from OFF or SCANNING to CHECKING, creates a Device and connects on the main looper.
 * Device callbacks then set CONNECTED, read the event history one entry at a time, and pass each
 * characteristic through BleParser to the listener. While connected, a chain of 2-second timers
 * re-reads seven config status characteristics. Preference changes start or stop telematics, flash
 * a new bus config, or enter and leave config mode. configMode and flashing decide whether the
 * parser holds a listener.
 */
package com.ut.eld.adapters.wireless.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ut.eld.adapters.jbus.AdapterListener;
import com.ut.eld.adapters.jbus.config.BusConfig;
import com.ut.eld.adapters.jbus.config.ConfigPayloads;
import com.ut.eld.adapters.jbus.config.ConfigState;
import com.ut.eld.adapters.telematic.TelematicsManager;
import com.ut.eld.adapters.telematic.TelematicsRecorder;
import com.ut.eld.adapters.wireless.ble.BleUuids.ConfigCharacteristics;
import com.ut.eld.adapters.wireless.ble.BleUuids.Services;
import com.ut.eld.adapters.wireless.ble.BleUuids.StatusCharacteristics;
import com.ut.eld.adapters.wireless.enums.BleState;
import com.ut.eld.adapters.wireless.enums.DisconnectReason;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Controller implements DeviceCallbacks, CharacteristicParser,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = Controller.class.getSimpleName();
    public static String STATUS_DONE = "done";
    public static String CONFIG_APPLYING_MESSAGE = "Please wait...\nApplying new configs.";
    public static String CONFIG_RESTORING_MESSAGE = "Adapter configs were lost...\nRestoring adapter configs"; 
    private BleParser parser;
    /**
     * Starts OFF and changes only through setState. disconnect() returns early while it is OFF, so
     * repeated disconnects do nothing.
     */
    private BleState bleState = BleState.OFF;
    /**
     * Holds the latest characteristic per UUID in arrival order. handleScanResult replays it while
     * CONNECTED, and disconnect() clears it.
     */
    private LinkedHashMap<UUID, BluetoothGattCharacteristic> characteristicCache =
            new LinkedHashMap<>();
    /**
     * configMode and flashing both detach the parser's listener. Leaving config mode reattaches it
     * only when no flash is running.
     */
    private boolean configMode = false;
    private boolean flashing = false;

    private TelematicsRecorder dataRecorder;
    private TelematicsManager telematicsManager;
    /**
     * The last value passed to setTelematicsState. A telematics preference toggle acts only while
     * this is true.
     */
    private boolean telematicsReady;
    private Context context;
    private Device device;
    /**
     * A one-shot timer that is replaced on every restart. At most one is kept here.
     */
    private Timer configTimer;

    @NonNull
    private AdapterListener listener;

    public Controller(Context context, @NonNull AdapterListener l) {
        this.context = context;
        this.listener = l;
        this.dataRecorder = new TelematicsRecorder();
        this.telematicsManager = new TelematicsManager(context);
        this.parser = new BleParser(this, listener);
    }

    /**
     * Synchronized with the other state-changing entry points, so the OFF check and the state
     * change happen together.
     */
    private synchronized void disconnect(DisconnectReason disconnectReason) {
        if (getState() == BleState.OFF)
            return;

        listener.setSearching(false);

        Logger.logToFilDevice(TAG, "stopSelf "+disconnectReason);

        this.setState(BleState.OFF);

        this.characteristicCache.clear();

        // Only a STOP pushes the time config and then drops the link after 1 s. A DEVICE_ERROR
        // disconnect leaves the device reference in place.
        if (device != null && disconnectReason == DisconnectReason.STOP) {
            device.writeCharacteristicByUuid(Services.CONFIG_SERVICE,
                    ConfigCharacteristics.TIME_CONFIG, ConfigPayloads.timeConfig(), "Push to set Time");
            // Give it a bit of time..
            final Device oldDevice = device;
            // The Handler binds to the calling thread's Looper, so the caller must run on a Looper
            // thread.
            new Handler().postDelayed(() -> {
                oldDevice.disconnect();
                if (device == oldDevice) {
                    device = null;
                }
            }, 1000);
        }

        // Callers here pass STOP or DEVICE_ERROR, so the listener is told in both cases.
        if (disconnectReason != null) {
            listener.onDisconnected(disconnectReason);
        }


    }

    /**
     * Cancels and nulls the timer, because a cancelled java.util.Timer cannot schedule again and
     * restartConfigTimer needs a fresh one.
     */
    private void cancelConfigTimer() {
        if (configTimer != null) {
            configTimer.cancel();
            configTimer.purge();
            configTimer = null;
        }
    }

    public void stop() {
        disconnect(DisconnectReason.STOP);
    }

    @Override
    public void setTelematicsState(boolean ready) {
        // The flag is stored even when telematics is disabled, so a later preference change to
        // enabled can still start it.
        this.telematicsReady = ready;
        if (!Pref.isTelematicsEnabled()) {
            return;
        }

        if (ready) {
            telematicsManager.start();
        } else {
            telematicsManager.pause();
        }
    }

    @Override
    public void updateDataRecording(boolean isDriving, boolean isPowerOn) {
        // Timestamps with the driving flag are recorded only while power is off. Power coming on
        // resets the recorder.
        if (!isPowerOn) {
            this.dataRecorder.record(System.currentTimeMillis(), isDriving);
        } else {
            this.dataRecorder.reset();
        }
    }

    /**
     * Each successful status read calls this. The seven reads in registerDeviceCallbacks each
     * cancel the previous timer, so only the last success leaves a pending 2000 ms timer. That
     * timer issues the seven reads again, which forms a poll that runs while CONNECTED.
     */
    private void restartConfigTimer() {
        cancelConfigTimer();

        if (getState() == BleState.CONNECTED) {
            configTimer = new Timer();
            configTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    registerDeviceCallbacks();
                }
            }, 2000);
        }
    }

    @Override
    public void requestReadConfig() {
        // Assumes a device exists, which is true only after a scan result has been handled.
        device.readCharacteristic(Services.STATUS_SERVICE,StatusCharacteristics.CONFIG_READ, null);
    }

    @Override
    public synchronized void onCharacteristicReceived(BluetoothGattCharacteristic c) {

        // The characteristic is cached before the state check, so values that arrive before
        // CONNECTED are still replayed by handleScanResult.
        characteristicCache.put(c.getUuid(), c);

        if (bleState == BleState.CONNECTED) {
            if(c.getUuid().equals(StatusCharacteristics.HISTORY_ENTRY)){
                // The first byte is read as unsigned 8-bit. Nonzero means an entry is present, so
                // the next one is read. Zero ends the history: the listener gets null and system
                // events are subscribed.
                int type = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.d(TAG,"onDeviceCharacteristicReceive:JBusHistoryEntry: structure="+type);
              if(type != 0) {
                  // Read history
                  device.readCharacteristic(Services.STATUS_SERVICE, StatusCharacteristics.HISTORY_ENTRY, null);
                  Logger.logToFileDriving(TAG, "JBusHistoryEntry: structure NOT EMPTY");
              }else {
                  Logger.logToFileDriving(TAG, "JBusHistoryEntry: structure Is EMPTY");
                  listener.onHistoryReceived(null);
                  // No history, subscribe for all events
                  device.subscribeSystemEvents();
              }
            }

            // Every characteristic, history entries included, reaches the parser after the history
            // handling above.
            parser.handleCharacteristic(c);
        }

    }

    @Override
    public void onHistoryRead() {

        Logger.d("[JBusHistory]:", "onSystemEventHistoryRead:");
        // Together with the nonzero branch in onCharacteristicReceived, this keeps reading
        // HISTORY_ENTRY until an entry of type 0 arrives.
        device.readCharacteristic(Services.STATUS_SERVICE,StatusCharacteristics.HISTORY_ENTRY, null);
    }

    @Override
    public void onCharacteristicWritten(BluetoothGattCharacteristic c) {
        // Only logs. Writes of TIME_CONFIG and BUS_CONFIG are recorded with their bytes.
        if (c.getUuid().equals(ConfigCharacteristics.TIME_CONFIG)) {
            Logger.logToFileNew("[JBusConfig]", "onCharacteristicWrite.TimeConfig: " +
                    c.getUuid().toString() + "  " + Arrays.toString(c.getValue()));
        }
        if (c.getUuid().equals(ConfigCharacteristics.BUS_CONFIG)) {
            Logger.logToFilDevice("[JBusConfig]", "onCharacteristicWrite.BusConfig: " +
                    c.getUuid().toString() + "  " + Arrays.toString(c.getValue()));
        }
    }


    @Override
    public void onDeviceConnected() {
        Logger.logToFilDevice(TAG, "onDeviceConnected");
        // The state is set before registerDeviceCallbacks, because restartConfigTimer schedules
        // only when CONNECTED.
        this.setState(BleState.CONNECTED);
        ConfigState.deviceConnected = true;
        registerDeviceCallbacks();
        // device was assigned in onDeviceFound before connect() was posted.
        listener.onConnected(device.bluetoothDevice.getName());

    }

    @Override
    public void enableWatchDog(){
        Logger.logToFilDevice("[JBusConfig]", "WatchDogConfig>>Enabling");

        device.writeCharacteristicByUuid(Services.CONFIG_SERVICE, ConfigCharacteristics.WATCHDOG_CONFIG, ConfigPayloads.watchDogConfig(), "Disabling WatchDog Mode");
    }

    @Override
    public void onTimeEmpty(BluetoothGattCharacteristic characteristic) {
        Logger.d("JBusConfig", "Controller.timeEmpty: " + Arrays.toString(BusConfig.bytes()));
        // Writes the current time payload back to the characteristic that reported an empty time.
        device.writeCharacteristic(characteristic, ConfigPayloads.timeConfig(), null, "Push to set Time");
    }

    @Override
    public void onDeviceDisconnected() {
        Logger.logToFilDevice(TAG, "onDeviceDisconnected");
        ConfigState.deviceConnected = false;
        // Telematics is stopped even when the state is already OFF. Only a live session goes on to
        // disconnect with DEVICE_ERROR.
        if (telematicsManager != null) {
            telematicsManager.stop();
        }

        if (getState() == BleState.OFF) {
            return;
        }

        disconnect(DisconnectReason.DEVICE_ERROR);
    }

    @Override
    public void onConfigFlag(ConfigFlag configFlag) {
        Logger.logToFilDevice(TAG, "onConfigValue: " + configFlag);
        // ConfigOkFlag restores the parser listener and starts the history read.
        // RestoringConfigFlag reflashes the stored config. The other flags, GlobalFlag included,
        // are only logged or ignored.
        switch (configFlag) {
            case ConfigOkFlag:
                parser.setListener(listener);
                device.readCharacteristic(Services.STATUS_SERVICE,
                        StatusCharacteristics.HISTORY_ENTRY, null);
                return;
            case ConfigSavedFlag:
                Logger.d(TAG, "Configuration saved");
                return;
            case ConfigSavingFailFlag:
                Logger.d(TAG, "Configuration was not save");
                return;
            case ConfigNotChangedFlag:
                Logger.d(TAG, "Configuration saving FAILED!!!");
                return;
            case RestoringConfigFlag:
                flashConfig(CONFIG_RESTORING_MESSAGE,"[RESTORING CONFIG]", "Restored successfully");
                return;
        }
    }

    /**
     * Shows the message, detaches the parser listener and writes BusConfig bytes to BUS_CONFIG.
     * After 20 s it clears both flashing flags, broadcasts done and shows the success toast. The
     * delayed step does not reattach the listener; that happens through ConfigOkFlag or by leaving
     * config mode.
     */
    private void flashConfig(String message, String tag, String sucessMessage){
        sendStatusBroadcast(message);
        flashing = true;
        parser.setListener(null);

        device.writeCharacteristicByUuid(
                    Services.CONFIG_SERVICE,
                    ConfigCharacteristics.BUS_CONFIG,
                    BusConfig.bytes(),
                    tag);

            ConfigState.onConfigWritten();

            Logger.logToFilDevice("JBusConfig", tag +":: [CONFIG FLASH] ::"
                    + Arrays.toString(BusConfig.bytes()));
            Logger.logToFilDevice("JBusConfig",
                    "Handler().postDelayed: Runnable was placed in to message queue: " +
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                Logger.logToFilDevice("JBusConfig", "Handler().postDelayed: RUN");
                                sendStatusBroadcast(STATUS_DONE);
                                flashing = false;
                                ConfigState.flashing = false;

                                Logger.logToFilDevice("JBusConfig", "Exit from Flashing state: " + Arrays.toString(BusConfig.bytes()));
                                String temp = "Exit from Flashing state: ";

                                // The device may have been nulled by a STOP during the 20 s wait.
                                // The read-back is also skipped while in config mode.
                                if(!configMode && device != null){
                                    device.readCharacteristic(
                                            Services.CONFIG_SERVICE,
                                            ConfigCharacteristics.BUS_CONFIG, null);
                                    temp += "push read ConfigurationService";
                                } else {
                                    temp += "it looks like is ConfigMode";
                                }
                                Logger.logToFilDevice("JBusConfig", temp);
                                Toast.makeText(context, sucessMessage, Toast.LENGTH_SHORT).show();
                            }, 20000)
            );
    }

    /**
     * A local broadcast, so only receivers registered with LocalBroadcastManager for this action
     * get the status text.
     */
    private void sendStatusBroadcast(String status){
        Intent intent = new Intent();
        intent.setAction("com.ut.eld.action.blue.link.status");
        intent.putExtra("arg_blue_link_status_", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void setState(BleState s) {
        this.bleState = s;
    }

    public BleState getState() {
        return bleState;
    }

    /**
     * CONNECTED re-announces the device and replays every cached characteristic, so a late
     * listener gets current values. CHECKING ignores the result. Any other state starts scanning
     * and a connection attempt.
     */
    public synchronized void handleScanResult(BluetoothDevice result) {
        switch (getState()) {
            case CONNECTED:
                if (getState() == BleState.CONNECTED) {
                    listener.onConnected(device.bluetoothDevice.getName());
                    listener.setSearching(false);
                    for (Map.Entry<UUID, BluetoothGattCharacteristic> c : characteristicCache.entrySet()) {
                        Logger.d(TAG, "synchronized.Start: parser.handleCharacteristic( " +
                                c.getValue().getUuid() + ")");
                        parser.handleCharacteristic(c.getValue());
                    }
                }
                return;
            case CHECKING:
                return;
            default:
                listener.setSearching(true);
                setState(BleState.SCANNING);
                onDeviceFound(result);
        }
    }

    private void onDeviceFound(BluetoothDevice result) {
        // The state becomes CHECKING right away, so further scan results cannot create a second
        // Device while this one connects.
        if (getState() != BleState.SCANNING)
            return;

        this.setState(BleState.CHECKING);

        listener.onDeviceFound(result.getName());

        device = new Device(context, result, this);

        Handler handler = new Handler(context.getMainLooper());
        // connect() and the connecting callback run on the main looper, not on the scan result's
        // thread.
        handler.post(() -> {
            device.connect();
            listener.onConnecting(result.getName());
            Logger.logToFilDevice(TAG,
                    "onDeviceConnecting.connect() to: " + result.getName());
        });
    }


    /**
     * Drives the config poll. A successful read schedules the next round, and an error cancels the
     * timer until the next connect.
     */
    private Device.CharacteristicListener deviceCallback = new Device.CharacteristicListener() {

        @Override
        public void onResult(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            restartConfigTimer();
        }

        @Override
        public void onError() {
            cancelConfigTimer();
        }
    };

    private void registerDeviceCallbacks() {
        if (device == null || deviceCallback == null) {
            cancelConfigTimer();
            return;
        }

        // All seven reads share deviceCallback, so each success restarts the 2-second timer.
        device.readCharacteristic(Services.STATUS_SERVICE,
                StatusCharacteristics.CONFIG_STATE, deviceCallback);
        device.readCharacteristic(Services.STATUS_SERVICE,
                StatusCharacteristics.CONFIG_STATUS, deviceCallback);
        device.readCharacteristic(Services.STATUS_SERVICE,
                StatusCharacteristics.CONFIG_WRITE_RESULT, deviceCallback);
        device.readCharacteristic(Services.STATUS_SERVICE,
                StatusCharacteristics.CONFIG_ERROR, deviceCallback);
        device.readCharacteristic(Services.STATUS_SERVICE,
                StatusCharacteristics.CONFIG_NOTIFY, deviceCallback);
        device.readCharacteristic(Services.STATUS_SERVICE,
                StatusCharacteristics.CONFIG_ACK, deviceCallback);
        device.readCharacteristic(Services.STATUS_SERVICE,
                StatusCharacteristics.CONFIG_EVENT, deviceCallback);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignored until setTelematicsState(true). After that it follows the enabled flag directly.
        if (key.equals("KEY_IS_TELEMATICS_ENABLED") && telematicsReady) {

            if (Pref.isTelematicsEnabled()) {
                telematicsManager.start();
            } else {
                telematicsManager.stop();
            }
        }

        // Flashing needs a device, so this key does nothing before the first scan result.
        if(key.equals("KEY_NEW_CONFIG_AVAILABLE") && device != null){
            flashConfig(CONFIG_APPLYING_MESSAGE,"[KEY_NEW_CONFIG_AVAILABLE]", "New Config Flashed \nSuccessfully");

        }
        if(key.equals("KEY_INTO_CONFIG_MODE")){

            Logger.logToFilDevice("[JBusConfig]",">>[INTO CONFIG MODE]");
            // The listener is detached so parsed data stops reaching it while config mode is on.
            configMode = true;
            parser.setListener(null);
        }
        if(key.equals("KEY_OUTO_CONFIG_MODE")){

            Logger.logToFilDevice("[JBusConfig]","[OUT OF CONFIG MODE]>>");
            configMode = false;
            // The listener stays detached during a flash; ConfigOkFlag reattaches it afterwards.
            if(!flashing){
                parser.setListener(listener);
            }
        }
    }


    /**
     * Values are handled in onConfigFlag. GlobalFlag has no case there, so it has no effect.
     */
    enum ConfigFlag {
        ConfigOkFlag,
        RestoringConfigFlag,
        ConfigSavedFlag,
        ConfigSavingFailFlag,
        ConfigNotChangedFlag,
        GlobalFlag
    }
}
