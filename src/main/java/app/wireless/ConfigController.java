/*
 * Manages one wireless adapter link and the adapter's configuration. A scan result moves the state
 * to SCANNING and then CHECKING, builds a DeviceConnection and connects on the main looper.
 * onDeviceConnected marks the state CONNECTED and starts a poll of seven vehicle characteristics,
 * and each completed read restarts a two-second one-shot timer for the next poll. Received
 * characteristics are cached by UUID and reach the parser only while CONNECTED. Preference keys
 * and config flags start a ten-second flashing window, during which the parser's vehicle sink is
 * null.
 */
package app.wireless;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eld.adapter.AdapterType;
import eld.adapter.DeviceConnectionListener;
import eld.adapter.Logger2;

import ble.ActivityTracker;
import ble.BleGattManager;

import vehicle.DataListener;

import bus.BusConfigBytes;
import bus.JbusClient;
import jbus.TimeConfigBytes;

import com.ut.eld.adapters.wireless.enums.BleState;
import com.ut.eld.adapters.wireless.enums.DisconnectReason;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ConfigController implements BusEventListener, BleEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	private final static String TAG = "d";
	public static String STATUS_DONE = "done";
	public static String STATUS_FAIL = "fail";
	public static String MSG_APPLYING_CONFIG = "Please wait...\nApplying new configs.";
	public static String MSG_RESTORING_CONFIG = "Adapter configs were lost...\nRestoring adapter configs";
	private Context context;
	private BleState state = BleState.OFF;
	/**
	 * Holds the latest characteristic per UUID in first-arrival order; onScanResult replays it to
	 * the parser while CONNECTED, and stop clears it.
	 */
	private LinkedHashMap<UUID, BluetoothGattCharacteristic> characteristics = new LinkedHashMap<>();
	private CharacteristicHandler parser;
	private BleGattManager bleManager;
	private ActivityTracker activityTracker;
	/**
	 * Set and cleared through preference keys; while true, finishFlashing skips its follow-up
	 * BUS_CONFIG write.
	 */
	private boolean configMode = false;
	DeviceConnectionListener linkListener;
	DataListener dataListener;
	private DeviceConnection connection;
	/**
	 * At most one pending poll; startUpdateTimer replaces it and cancelTimer nulls it.
	 */
	private Timer timer;
	private DeviceConnection.ConnectionCallback connectionCallback;
	/**
	 * True from startFlashing until finishFlashing; leaving config mode while it is true keeps the
	 * vehicle sink null.
	 */
	private boolean flashing = false;
	
	public ConfigController(Context context, DeviceConnectionListener linkListener, DataListener dataListener) {
		this.context = context;
		activityTracker = new ActivityTracker();
		bleManager = new BleGattManager(this.context);
		bleManager.setDataListener(dataListener);
		this.linkListener = linkListener;
		this.dataListener = dataListener;
		parser = new CharacteristicHandler(this, dataListener);
		createConnectionCallback();
	}
	
	/**
	 * With no callback or no usable connection, the poll timer is cancelled, so the polling cycle
	 * stops instead of rescheduling itself.
	 */
	private void requestRead(UUID uuid, DeviceConnection.ConnectionCallback callback) {
		if (connectionCallback == null) {
			cancelTimer();
			return;
		}
		if (connection == null || !connection.isUsable("[performScheduledUpdates]")) {
			cancelTimer();
			return;
		}
		try {
			connection.write(JbusUuids.WriteMode.READ, uuid, callback);
		} catch (NullPointerException e) {
			Logger2.Companion.logError(TAG, e.toString());
			cancelTimer();
		}
	}
	
	/**
	 * The timer is cancelled first so only one poll stays pending. The task runs once after 2000
	 * ms; polling repeats only because onRequestCompleted calls this again. Each completed read
	 * replaces the pending task, so the next poll starts 2 s after the most recent completion.
	 */
	private void startUpdateTimer() {
		cancelTimer();
		if (connectionCallback == null) {
			return;
		}
		if (connection == null || !connection.isUsable("scheduleUpdates")) {
			return;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				requestAllUpdates();
			}
		}, 2000);
	}
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers inside this app process get the
	 * status.
	 */
	private void broadcastLinkStatus(final String blueLinkStatus) {
		Intent intentBlueLinkStatus = new Intent();
		intentBlueLinkStatus.setAction("com.ut.eld.action.blue.link.status");
		intentBlueLinkStatus.putExtra("arg_blue_link_status_", blueLinkStatus);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intentBlueLinkStatus);
	}
	
	private void setState(BleState state) {
		this.state = state;
	}
	
	/**
	 * @param reason Must be one of:<br>
	 *            {@link DisconnectReason#STOP} for normal operation.<br>
	 *            {@link DisconnectReason#DEVICE_ERROR} for errors<br>
	 */
	private synchronized void stop(DisconnectReason reason) {
		// Makes stop idempotent: a second call returns at once and does not notify the listener
		// again.
		if (getState() == BleState.OFF) {
			return;
		}
		Logger2.Companion.logDevice(TAG, "stopSelf " + reason);
		setState(BleState.OFF);
		characteristics.clear();
		if (bleManager != null) {
			bleManager.release();
			bleManager = null;
		}
		// Only a normal STOP pushes the time config. Release is delayed 1000 ms so the write can
		// go out before the disconnect. new Handler() uses the calling thread's Looper, so stop
		// must run on a thread that has one.
		if (connection != null && reason == DisconnectReason.STOP) {
			connection.writeConfig(
				JbusUuids.WriteMode.WRITE,
				JbusUuids.ConfigCharacteristics.TIME_CONFIG,
				TimeConfigBytes.build(),
				"Push to set Time"
			);
			new Handler().postDelayed(this::releaseConnection, 1000);
		}
		// A null reason skips notification; the flag passed is true for every reason except STOP.
		if (reason != null) {
			linkListener.onDisconnected(AdapterType.WirelessLink, reason != DisconnectReason.STOP);
		}
	}
	
	/**
	 * purge drops the cancelled tasks from the timer's queue before the reference is discarded.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * The vehicle sink is nulled so vehicle data is not forwarded during flashing. With no
	 * connection, a fail status goes out and both flashing flags reset at once. Otherwise
	 * BUS_CONFIG is written and finishFlashing runs 10 s later on the main looper, showing
	 * broadcastStatus as its toast.
	 */
	private void startFlashing(final String broadcastMsg, final String str, final String broadcastStatus) {
		broadcastLinkStatus(broadcastMsg);
		flashing = true;
		parser.setVehicleSink(null);
		if (connection == null) {
			Logger2.Companion.logDevice("JBusConfig", "Handler().postDelayed: RUN");
			broadcastLinkStatus(STATUS_FAIL);
			flashing = false;
			JbusClient.instance.setFlashing(false);
			return;
		}
		connection.writeConfig(JbusUuids.WriteMode.WRITE, JbusUuids.ConfigCharacteristics.BUS_CONFIG, BusConfigBytes.build(), str);
		JbusClient.instance.beginFlash();
		Logger2.Companion.logDevice("JBusConfig", str + ":: [CONFIG FLASH] ::" + Arrays.toString(BusConfigBytes.build()));
		// postDelayed returns whether the runnable was queued, and that boolean is what gets
		// logged.
		Logger2.Companion.logDevice("JBusConfig", "Handler().postDelayed: Runnable was placed in to message queue: " + new Handler(Looper.getMainLooper()).postDelayed(() -> finishFlashing(broadcastStatus), 10000));
	}
	
	/**
	 * One callback object is shared by every periodic read, so any single failure stops the whole
	 * cycle.
	 */
	private void createConnectionCallback() {
		connectionCallback = new DeviceConnection.ConnectionCallback() {
			@Override
			public void onRequestFailed() {
				cancelTimer();
			}
			
			@Override
			public void onRequestCompleted(BluetoothGattCharacteristic characteristic) {
				startUpdateTimer();
			}
		};
	}
	
	/**
	 * Always broadcasts done, but does not restore the vehicle sink; that happens on ConfigOkFlag
	 * or on leaving config mode. The toast needs the main thread, which the posting in
	 * startFlashing provides.
	 */
	private void finishFlashing(final String status) {
		Logger2.Companion.logDevice("JBusConfig", "Handler().postDelayed: RUN");
		broadcastLinkStatus(STATUS_DONE);
		flashing = false;
		JbusClient.instance.setFlashing(false);
		Logger2.Companion.logDevice("JBusConfig", "Exit from Flashing state: " + Arrays.toString(BusConfigBytes.build()));
		if (connection == null) {
			configMode = false;
			return;
		}
		if (!configMode) {
			connection.write(JbusUuids.WriteMode.WRITE, JbusUuids.ConfigCharacteristics.BUS_CONFIG, null);
			Logger2.Companion.logDevice("JBusConfig", "Exit from Flashing state: push read ConfigurationService");
		} else {
			Logger2.Companion.logDevice("JBusConfig", "Exit from Flashing state: it looks like is ConfigMode");
		}
		Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Relies on connection already being set; onDeviceFound assigns it before posting this call.
	 */
	private void onDeviceConnecting(BluetoothDevice device) {
		this.connection.connect();
		linkListener.onConnecting(AdapterType.WirelessLink);
		Logger2.Companion.logDevice(TAG, "onDeviceConnecting.connect() to: " + device.getName());
	}
	
	/**
	 * Disconnects only a usable connection but clears the field in every case.
	 */
	private void releaseConnection() {
		if (connection != null && connection.isUsable("Controller.stopSelf")) {
			connection.disconnect();
		}
		connection = null;
	}
	
	@SuppressLint("MissingPermission")
	private void onDeviceFound(BluetoothDevice device) {
		if (getState() == BleState.SCANNING) {
			setState(BleState.CHECKING);
			if (bleManager == null) {
				bleManager = new BleGattManager(context);
				bleManager.setDataListener(dataListener);
			}
			connection = new DeviceConnection(context, device, this);
			new Handler(context.getMainLooper()).post(() -> onDeviceConnecting(device));
		}
	}
	
	/**
	 * Issues all seven reads back to back; each completion reschedules the next poll and each
	 * failure cancels it.
	 */
	private void requestAllUpdates() {
		requestRead(JbusUuids.CharUuids.ODOMETER, connectionCallback);
		requestRead(JbusUuids.CharUuids.ENGINE_HOURS, connectionCallback);
		requestRead(JbusUuids.CharUuids.FUEL, connectionCallback);
		requestRead(JbusUuids.CharUuids.TELEMATICS, connectionCallback);
		requestRead(JbusUuids.CharUuids.LOCATION, connectionCallback);
		requestRead(JbusUuids.CharUuids.STATUS, connectionCallback);
		requestRead(JbusUuids.CharUuids.VIN, connectionCallback);
	}
	
	/**
	 * CHECKING ignores results while a connection is pending, and CONNECTED re-announces the link
	 * and replays the cache. Any other state starts a connection: from OFF the state goes to
	 * SCANNING, then onDeviceFound moves it to CHECKING.
	 */
	public synchronized void onScanResult(BluetoothDevice device) {
		switch (getState()) {
			case CHECKING:
			case CONNECTED:
				if (getState() == BleState.CONNECTED) {
					linkListener.onConnected(AdapterType.WirelessLink);
					for (Map.Entry<UUID, BluetoothGattCharacteristic> config : characteristics.entrySet()) {
						Logger2.Companion.logDebug(TAG, "synchronized.Start: parser.handleCharacteristic( " + config.getValue().getUuid() + ")");
						parser.handleCharacteristic(config.getValue());
					}
				}
				break;
			default:
				setState(BleState.SCANNING);
				onDeviceFound(device);
		}
	}
	
	public void stopService() {
		stop(DisconnectReason.STOP);
	}
	
	@Override
	public void setNotifications(boolean enabled) {
		if (enabled) {
			bleManager.enableNotifications();
		} else {
			bleManager.disableNotifications();
		}
	}
	
	@Override
	public void onDeviceConnected() {
		Logger2.Companion.logDevice(TAG, "onDeviceConnected");
		setState(BleState.CONNECTED);
		JbusClient.instance.setConnected(true);
		requestAllUpdates();
		linkListener.onConnected(AdapterType.WirelessLink);
		parser.startLocationDelay(-1L);
	}
	
	@Override
	public void enableWatchDog() {
		Logger2.Companion.logDevice("[JBusConfig]", "WatchDogConfig>>Enabling");
		
		connection.writeConfig(
			JbusUuids.WriteMode.WRITE,
			JbusUuids.ConfigCharacteristics.WATCH_DOG,
			TimeConfigBytes.buildWatchDogOff(),
			"Disabling WatchDog Mode"
		);
	}
	
	@Override
	public void onConfigValue(ConfigFlag flag) {
		Logger2.Companion.logDevice(TAG, "onConfigValue: " + flag);
		String str = "Configuration saving FAILED!!!";
		
		switch (flag) {
			default:
				return;
			case ConfigOkFlag:
				parser.setVehicleSink(dataListener);
				connection.write(JbusUuids.WriteMode.READ, JbusUuids.CharUuids.HISTORY_ENTRY, null);
				return;
			case ConfigSavedFlag:
				String savedStr = "Configuration saved";
				str = savedStr;
				break;
			case ConfigSavingFailFlag:
				String restoringStr = "Configuration was not save";
				str = restoringStr;
				break;
			case RestoringConfigFlag:
				startFlashing(MSG_RESTORING_CONFIG, "[RESTORING CONFIG]", "Restored successfully");
				return;
			case ConfigNotChangedFlag:
				break;
		}
		Logger2.Companion.logDebug(TAG, str);
	}
	
	@Override
	public void onPowerChanged(boolean powerPresent, boolean powerReset) {
		if (!powerReset) {
			activityTracker.record(System.currentTimeMillis(), powerPresent);
		} else {
			activityTracker.flush();
		}
	}
	
	@Override
	public synchronized void onCharacteristicReceived(BluetoothGattCharacteristic characteristic) {
		characteristics.put(characteristic.getUuid(), characteristic);
		if (state == BleState.CONNECTED) {
			if (characteristic.getUuid().equals(JbusUuids.CharUuids.HISTORY_ENTRY)) {
				int structure = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0x00);
				Log.d(TAG, "onDeviceCharacteristicReceive:JBusHistoryEntry: structure=" + structure);
				if (structure != 0) {
					connection.write(JbusUuids.WriteMode.READ, JbusUuids.CharUuids.HISTORY_ENTRY, null);
					Logger2.Companion.logDrivingLogs(TAG, "JBusHistoryEntry: structure NOT EMPTY");
				} else {
					Logger2.Companion.logDrivingLogs(TAG, "JBusHistoryEntry: structure Is EMPTY");
					dataListener.notifyEmpty(null);
					connection.resetHistory();
				}
			}
			parser.handleCharacteristic(characteristic);
		}
	}
	
	@Override
	public void onHistoryRead() {
		Logger2.Companion.logDebug("[JBusHistory]:", "onSystemEventHistoryRead:");
		connection.write(JbusUuids.WriteMode.READ, JbusUuids.CharUuids.HISTORY_ENTRY, null);
	}
	
	@Override
	public void onConfigRead() {
		connection.write(JbusUuids.WriteMode.READ, JbusUuids.CharUuids.CONFIG, null);
	}
	
	@Override
	public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic) {
		if (characteristic.getUuid().equals(JbusUuids.ConfigCharacteristics.TIME_CONFIG)) {
			Logger2.Companion.logDevice("[JBusConfig]", "onCharacteristicWrite.TimeConfig: " + characteristic.getUuid().toString() + "  " + Arrays.toString(characteristic.getValue()));
		}
		if (characteristic.getUuid().equals(JbusUuids.ConfigCharacteristics.BUS_CONFIG)) {
			Logger2.Companion.logDevice("[JBusConfig]", "onCharacteristicWrite.BusConfig: " + characteristic.getUuid().toString() + "  " + Arrays.toString(characteristic.getValue()));
		}
	}
	
	@Override
	public void onTimeEmpty(BluetoothGattCharacteristic characteristic) {
		Logger2.Companion.logDebug("JBusConfig", "Controller.timeEmpty: " + Arrays.toString(BusConfigBytes.build()));
		connection.writeCharacteristic(characteristic, TimeConfigBytes.build(), null, "Push to set Time");
	}
	
	@Override
	public void onDeviceDisconnected() {
		Logger2.Companion.logDevice(TAG, "onDeviceDisconnected");
		parser.startLocationDelay(-1L);
		JbusClient.instance.setConnected(false);
		if (bleManager != null) {
			bleManager.release();
		}
		if (getState() == BleState.OFF) {
			return;
		}
		stop(DisconnectReason.DEVICE_ERROR);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key == null) {
			return;
		}
		if (key.equals("KEY_NEW_CONFIG_AVAILABLE")) {
			startFlashing(MSG_APPLYING_CONFIG, "[KEY_NEW_CONFIG_AVAILABLE]", "New Config Flashed \nSuccessfully");
		}
		if (key.equals("KEY_INTO_CONFIG_MODE")) {
			Logger2.Companion.logDevice("[JBusConfig]", ">>[INTO CONFIG MODE]");
			configMode = true;
			parser.setVehicleSink(null);
		}
		// The sink comes back only if no flash is running; otherwise it waits for ConfigOkFlag.
		if (key.equals("KEY_OUTO_CONFIG_MODE")) {
			Logger2.Companion.logDevice("[JBusConfig]", ("[OUT OF CONFIG MODE]>>"));
			configMode = false;
			if (!flashing) {
				parser.setVehicleSink(dataListener);
			}
		}
	}
	
	/**
	 * Read without synchronization, while stop and onScanResult change state under the lock.
	 */
	public BleState getState() {
		return state;
	}

}
