/*
 * Drives one Bluetooth LE peripheral: it opens a GATT connection, runs reads, characteristic
 * writes and notification-descriptor writes one at a time through a queue, and routes the stack's
 * GATT callbacks back into that queue and out to DeviceCallbacks. Callers enqueue ServiceAction
 * objects. processNextAction moves the head of pendingActions into currentAction and executes it.
 * The matching GATT callback, or a delayed runnable for writes without response, then calls
 * onActionCompleted or onActionFailed. Those notify the listeners stored under the ActionKey,
 * clear currentAction and start the next action. pendingActions, listenersByKey and currentAction
 * change only while the listenersByKey monitor is held, and actions run only while gatt is
 * non-null, so connect must come first.
 */
package com.ut.eld.adapters.wireless.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ut.eld.shared.Logger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class Device {
    private static final String TAG = "Device";
    /**
     * Actions waiting to run. Descriptor actions are added at the front, other actions at the
     * back, and an action that reports BUSY is put back at the front so it keeps its place.
     */
    private final LinkedList<ServiceAction> pendingActions = new LinkedList<ServiceAction>();
    /**
     * Listeners waiting for completion of each key. Actions with equal keys share one list, and
     * this map's monitor is the lock for all queue state in the class.
     */
    private final HashMap<ActionKey, LinkedList<CharacteristicListener>> listenersByKey = new LinkedHashMap<ActionKey, LinkedList<CharacteristicListener>>();
    /**
     * The action whose request has been sent and whose GATT callback has not yet arrived. While it
     * is non-null, processNextAction starts nothing else.
     */
    private volatile ServiceAction currentAction = null;
    /**
     * Runs on handlerThread and is used only for delayed work: BUSY retries and the synthetic
     * completion of writes that get no callback.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private Context context;

    @NonNull
    private DeviceCallbacks callbacks;

    BluetoothDevice bluetoothDevice;
    /**
     * Null means not connected. isConnected reads only this field, so it is true from connectGatt
     * until disconnect, even before service discovery has finished.
     */
    volatile BluetoothGatt gatt;

    /**
     * Delay for BUSY retries and for completing writes without response: 50 ms.
     */
    private int retryDelayMs = 50;
    /**
     * Optional extra GattCallback that every GattCallback method forwards to before doing its own
     * work. disconnect resets it to null.
     */
    private BluetoothGattCallback updaterListener = null;

    /**
     * Starts a dedicated HandlerThread at maximum priority. Its looper backs handler, so delayed
     * retries and completions run on that thread, not on the caller's thread.
     */
    Device(Context context, BluetoothDevice bluetoothDevice,@NonNull DeviceCallbacks callbacks) {
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
        this.callbacks = callbacks;
        handlerThread = new HandlerThread("ELDDeviceThread", Thread.MAX_PRIORITY);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);
    }

    /**
     * Drops pending actions and all listeners without calling onError on any of them. It also
     * clears currentAction so that the next enqueue starts executing at once.
     */
    public void clearQueues() {
        synchronized (listenersByKey) {
            pendingActions.clear();
            listenersByKey.clear();
            currentAction = null;
        }
    }

    /**
     * Runs when the object is garbage collected. It stops the handler thread, so any delayed
     * retries still posted to it never run.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        handler = null;
        handlerThread.quit();
        handlerThread.interrupt();
        handlerThread = null;
    }

    /**
     * disconnect runs first, so an earlier gatt is closed and the queues are emptied before a new
     * connectGatt. gatt is assigned at once, so actions enqueued before discovery finishes can
     * execute against an undiscovered service list.
     */
    public void connect() {
        disconnect();
        Logger.logToFilDevice(TAG,"connectGatt : "+bluetoothDevice.getAddress());
        gatt = bluetoothDevice.connectGatt(context, false, new GattCallback());
    }

    /**
     * Calls disconnect and close on gatt and then clears gatt. Exceptions from the stack are only
     * printed. The queues and updaterListener are reset even when there was no connection.
     */
    public void disconnect() {
        synchronized (listenersByKey) {
            if(isConnected()) {
                try {
                    Logger.logToFileDriving(TAG,"disconnect");
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            clearQueues();
            updaterListener = null;
        }
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * Always returns true. A non-write action whose key already has listeners is not queued again,
     * but its listener is still added, so one execution serves both. Example: reads of UUID U with
     * listeners A and then B leave one queued read and the list [B, A]; both get onResult from the
     * single read callback. If the first read had no listener, the key is absent from the map and
     * the second read is queued as well. Writes are always queued.
     */
    public boolean enqueueAction(ServiceAction action) {
        synchronized (listenersByKey) {
            ActionKey key = action.getKey();

            if (listenersByKey.containsKey(key) && key.type != ActionKey.WRITE) {
                Logger.d(TAG, "Pushed action already in queue: " + key);
            } else {
                if (key.type == ActionKey.DESCRIPTOR) {
                    pendingActions.addFirst(action);
                } else {
                    pendingActions.addLast(action);
                }
            }

            if (action.getListener() != null) {
                Logger.d(TAG, "Pushed action with listener: " + key);
                LinkedList<CharacteristicListener> listeners = listenersByKey.get(key);
                if (listeners == null) {
                    listeners = new LinkedList<CharacteristicListener>();
                }
                // push inserts at the head, so listeners registered later are notified first.
                listeners.push(action.getListener());
                listenersByKey.put(key, listeners);
            } else {
                Logger.d(TAG, "Pushed action: " + key);
            }
        }
        // Called after the lock is released. processNextAction takes the lock itself and returns
        // at once while another action is in flight.
        processNextAction();
        return true;
    }

    /**
     * SUCCESS leaves currentAction set until a GATT callback completes it. BUSY puts the action
     * back at the front and retries it after retryDelayMs on the handler thread. FAILED calls
     * onError on the key's listeners, removes them and moves on to the next action. An exception
     * from execute is treated as a broken link: it disconnects and reports onDisconnected.
     */
    private void processNextAction() {
        synchronized (listenersByKey) {
            if (!isConnected()) {
                return;
            }
            if (currentAction == null) {
                ServiceAction nextAction = pendingActions.pollFirst();
                if (nextAction != null) {
                    currentAction = nextAction;
                    Logger.d(TAG, "Will execute " + nextAction.getKey());
                    // Default in case execute throws. The catch returns before the switch reads
                    // this value.
                    ServiceAction.State state = ServiceAction.State.FAILED;
                    try {
                        state = nextAction.execute(gatt);
                    } catch (Exception e) {
                        Logger.logToFilDevice(TAG, "Failed to execute action: " + nextAction + "  E: "+e);
                        cleanupAfterFailure();
                        Logger.d(TAG,"synchronized.Failed to execute action: > return");
                        return;
                    }
                    switch (state) {
                        case SUCCESS:
                            Logger.d(TAG, "Success " + nextAction.getKey());
                            Logger.d(TAG,"synchronized.execute: state Success: > return");
                            return;
                        case BUSY:
                            pendingActions.addFirst(nextAction);
                            Logger.d(TAG, "Device is busy, try later " + nextAction.getKey());
                            currentAction = null;
                            // If something is enqueued during the delay, processNextAction runs
                            // earlier and takes this same action first, unless a descriptor action
                            // has been added in front of it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isConnected()) {
                                        return;
                                    }
                                    processNextAction();
                                }
                            }, retryDelayMs);
                            break;
                        case FAILED:
                            Logger.d(TAG, "Rejected " + nextAction.getKey());
                            ActionKey key = nextAction.getKey();
                            LinkedList<CharacteristicListener> listeners = listenersByKey.get(key);
                            if (listeners != null) {
                                for (CharacteristicListener listener : listeners) {
                                    listener.onError();
                                }
                                listenersByKey.remove(key);
                            }
                            currentAction = null;
                            // Moves straight on to the next action. Each action in a run of
                            // consecutive failures adds one level of recursion.
                            processNextAction();
                            break;
                    }
                }
            }
        }
    }

    /**
     * SYSTEM_EVENT is excluded from the automatic subscriptions made after discovery, so
     * notifications for it are enabled only through this call.
     */
    public void subscribeSystemEvents() {
        setNotificationByUuid(BleConstants.Services.SYSTEM_EVENTS, BleConstants.Characteristics.SYSTEM_EVENT, true, null);
        Logger.logToFileDriving(TAG,"[JBusHistory]: subscribe on Notifications ForSystemEvent");
    }

    /**
     * Enables local notification delivery and then writes the client configuration descriptor. The
     * action is completed by onDescriptorWrite. Disabling writes two zero bytes. A missing
     * descriptor gives FAILED, and a rejected descriptor write gives BUSY, so it is retried.
     */
    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled, final CharacteristicListener listener) {
        return enqueueAction(new ServiceAction() {
            @Override
            public State execute(BluetoothGatt gatt) {

                gatt.setCharacteristicNotification(characteristic, enabled);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConstants.CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    return State.FAILED;
                }
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                        new byte[]{0x00, 0x00});
                characteristic.addDescriptor(descriptor);

                return gatt.writeDescriptor(descriptor) ? State.SUCCESS : State.BUSY;
            }

            @Override
            public ActionKey getKey() {
                return new ActionKey(ActionKey.DESCRIPTOR, characteristic.getUuid());
            }

            @Override
            public CharacteristicListener getListener() {
                return listener;
            }

            @Override
            public String getDescription() {
                return null;
            }
        });
    }

    /**
     * If the action was created while disconnected, or the service or characteristic was not
     * found, execute returns FAILED and any listener gets onError.
     */
    public boolean setNotificationByUuid(final UUID serviceUUID, final UUID characterUuid,
                                 final boolean enabled, final CharacteristicListener listener) {
        return enqueueAction(new ServiceAction() {
            // The characteristic is looked up when this action is created, not when it runs, so
            // services must be discovered at call time; otherwise the action fails when it runs.
            BluetoothGattCharacteristic characteristic = isConnected() ? findCharacteristic(serviceUUID, characterUuid) : null;

            @Override
            public State execute(BluetoothGatt gatt) {
                if (characteristic != null) {
                    gatt.setCharacteristicNotification(characteristic, enabled);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConstants.CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {

                        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                                new byte[]{0x00, 0x00});
                        characteristic.addDescriptor(descriptor);
                        return gatt.writeDescriptor(descriptor) ? State.SUCCESS : State.BUSY;
                    }
                }

                return State.FAILED;
            }

            @Override
            public ActionKey getKey() {
                return new ActionKey(ActionKey.DESCRIPTOR, characterUuid);
            }

            @Override
            public CharacteristicListener getListener() {
                return listener;
            }


            @Override
            public String getDescription() {
                return null;
            }

        });
    }


    /**
     * The gatt argument of execute is not used. readCharacteristicByUuid works on the gatt field.
     * Completion arrives through onCharacteristicRead.
     */
    public boolean readCharacteristic(final UUID serviceUUID, final UUID characterUuid,
                                 final CharacteristicListener characteristicListener) {
        return enqueueAction(new ServiceAction() {
            @Override
            public State execute(BluetoothGatt gatt) {
                return readCharacteristicByUuid(serviceUUID, characterUuid);
            }

            @Override
            public ActionKey getKey() {
                return new ActionKey(ActionKey.READ, characterUuid);
            }

            @Override
            public CharacteristicListener getListener() {
                return characteristicListener;
            }

            @Override
            public String getDescription() {
                return null;
            }
        });
    }

    /**
     * Writes with whatever write type the characteristic object already carries. Completion comes
     * from onCharacteristicWrite or from the delayed runnable in writeCharacteristicValue.
     */
    public boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] value,
                               CharacteristicListener listener, final String description) {

        return enqueueAction(new ServiceAction() {
            @Override
            public ActionKey getKey() {
                return new ActionKey(ActionKey.WRITE, characteristic.getUuid());
            }

            @Override
            public State execute(BluetoothGatt gatt) {
                return writeCharacteristicValue(characteristic, value);
            }

            @Override
            public CharacteristicListener getListener() {
                return listener;
            }

            @Override
            public String getDescription() {
                return description;
            }
        });
    }

    /**
     * Has no listener, so completion only clears the queue slot. logMessage is logged as
     * "Completed ..." when the write finishes.
     */
    public boolean writeCharacteristicByUuid(final UUID serviceUUID, final UUID characteristicUuid,
                                              final byte[] value, final String logMessage) {
        return enqueueAction(new ServiceAction() {
            @Override
            public ActionKey getKey() {
                return new ActionKey(ActionKey.WRITE, characteristicUuid);
            }

            @Override
            public ServiceAction.State execute(BluetoothGatt gatt) {
                return writeValueByUuid(serviceUUID, characteristicUuid, value);
            }

            @Override
            public CharacteristicListener getListener() {
                return null;
            }

            @Override
            public String getDescription() {
                return logMessage;
            }
        });
    }

    /**
     * A missing service or characteristic gives FAILED. A rejected read gives BUSY when the
     * characteristic has PROPERTY_READ, so it is retried, and FAILED when it does not.
     */
    private ServiceAction.State readCharacteristicByUuid(UUID serviceUUID, UUID characterUuid) {
        if (!isConnected()) {
            return ServiceAction.State.FAILED;
        }

        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            Logger.d(TAG, "[FAILED]: no service found for UUID: " + serviceUUID);
        } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUuid);
            if (characteristic == null) {
                Logger.d(TAG, "[FAILED]: no characteristic found for UUID: " + characterUuid);
            } else {
                if (gatt.readCharacteristic(characteristic)) {
                    return ServiceAction.State.SUCCESS;
                }
                Logger.w(TAG, "[FAILED]: characteristic read failed: " + describeCharacteristic(characteristic));
                return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0
                        ? ServiceAction.State.FAILED
                        : ServiceAction.State.BUSY;
            }
        }
        return ServiceAction.State.FAILED;
    }

    /**
     * Each method forwards to updaterListener first, then feeds results into the action queue or
     * DeviceCallbacks.
     */
    private class GattCallback extends BluetoothGattCallback {
        /**
         * After a remote characteristic notification has been received
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.d(TAG, "onCharacteristicChanged: " + describeCharacteristic(characteristic));
            Logger.d(TAG,"onCharacteristicChanged.updaterListener is "+(updaterListener != null));
            if(updaterListener != null) {
                updaterListener.onCharacteristicChanged(gatt, characteristic);
            }
            // Notifications are not tied to any queued action, so they complete nothing. They only
            // reach callbacks.
            callbacks.onCharacteristicUpdated(characteristic);
            return;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Logger.d(TAG, "onCharacteristicRead " + describeCharacteristic(characteristic) + " Status= "+status);
            if(updaterListener != null) {
                updaterListener.onCharacteristicRead(gatt,characteristic,status);
            }
            final boolean readSucceeded = status == BluetoothGatt.GATT_SUCCESS;
            // Queue completion is posted to the main looper. callbacks.onCharacteristicUpdated
            // below runs on the current thread and may therefore run before the read's listeners
            // get onResult.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (readSucceeded) {
                        onActionCompleted(ActionKey.READ, characteristic);
                    } else {
                        onActionFailed(ActionKey.READ, characteristic);
                    }
                }
            });

            if (readSucceeded) {
                callbacks.onCharacteristicUpdated(characteristic);
            }
            return;
        }

        /**
         * After a remote characteristic write has been confirmed
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.d("JBusConfig.Device", "onCharacteristicChanged: " + describeCharacteristic(characteristic) + "  status:"+status);
            Logger.d("JBusConfig.Device","onCharacteristicChanged.updaterListener is "+(updaterListener != null));
            if(updaterListener != null) {
                updaterListener.onCharacteristicWrite(gatt,characteristic,status);
            }

            // Writes only complete here when the characteristic lacks PROPERTY_WRITE_NO_RESPONSE.
            // Otherwise the delayed runnable from the write methods completes them. The status is
            // not checked, so listeners get onResult for any status.
            if(( characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                onActionCompleted(ActionKey.WRITE, characteristic);
            }

            // Reported for every write callback, whether or not it completed a queued action.
            callbacks.onCharacteristicWritten(characteristic);
            return;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if(updaterListener != null) {
                updaterListener.onConnectionStateChange(gatt,status,newState);
            }

            // Any non-success status tears down the connection, whatever newState says.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.logToFilDevice(TAG, "CONNECTION FAILED: " + status);

                disconnect();
                callbacks.onDisconnected();
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.d(TAG, "onConnectionStateChange STATE_CONNECTED");
                Logger.logToFileDriving(TAG, "STATE_CONNECTED::start service discovery");
                // On API 21 and later, clears the cached service list through the hidden refresh
                // method, then blocks the current thread for two seconds before discovery starts.
                if (Build.VERSION.SDK_INT >= 21) {
                    refreshDeviceCache(gatt);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Discovery is started on the field, not on the callback parameter, and is skipped
                // when the field was cleared meanwhile.
                BluetoothGatt currentGatt = Device.this.gatt;
                if (currentGatt != null) {
                    Logger.d(TAG, "Attempting to start service discovery: " + currentGatt.discoverServices());
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.logToFilDevice(TAG, "onConnectionStateChange STATE_DISCONNECTED");
                // disconnect empties the queues without calling onError on waiting listeners.
                disconnect();

                callbacks.onDisconnected();
            }
            return;
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);

            if(updaterListener != null) {
                updaterListener.onDescriptorRead(gatt,descriptor,status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.d(TAG, "On descriptor write " + descriptor.getUuid());

            if(updaterListener != null) {
                updaterListener.onDescriptorWrite(gatt,descriptor,status);
            }

            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            // Completes the DESCRIPTOR key of the owning characteristic whatever the status, so
            // listeners of a notification setup get onResult.
            onActionCompleted(ActionKey.DESCRIPTOR, characteristic);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // updaterListener receives MTU changes only on API 21 and later.
            if (updaterListener != null && Build.VERSION.SDK_INT >= 21) {
                updaterListener.onMtuChanged(gatt, mtu, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (updaterListener != null) {
                updaterListener.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if(updaterListener != null) {
                updaterListener.onReliableWriteCompleted(gatt,status);
            }
        }

        /**
         * When GATT has done service discovery
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery disconnects and reports onDisconnected. On success, the thread
            // pauses for one second, then every service is logged. Only characteristics whose UUID
            // has an entry in NAMES are considered for automatic notifications and reads.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.logToFilDevice(TAG, "An error code get at onServicesDiscovered:status:  "+status);
                cleanupAfterFailure();
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<BluetoothGattService> services = gatt.getServices();
            if (services != null) {
                for (BluetoothGattService service : services) {
                    String serviceName = BleConstants.NAMES.get(service.getUuid());
                    Logger.logToFilDevice(TAG, "S: ----> " + ((serviceName == null) ? service.getUuid().toString() : serviceName));

                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        String charName = BleConstants.NAMES.get(characteristic.getUuid());
                        if (charName == null) {
                            Logger.logToFilDevice(TAG, "C: -UNKNOWN-> " + characteristic.getUuid().toString());
                        } else {
                            // A characteristic is subscribed only if it has PROPERTY_NOTIFY, is
                            // listed in NOTIFY_ON_CONNECT and is not SYSTEM_EVENT.
                            boolean notifications = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
                            if (notifications) {
                                if (BleConstants.NOTIFY_ON_CONNECT.contains(characteristic.getUuid())
                                        && !characteristic.getUuid().equals(BleConstants.Characteristics.SYSTEM_EVENT)) {
                                    // gatt is already set, so the first enqueue starts executing
                                    // at once. Later descriptor actions go to the front, so the
                                    // remaining subscriptions run in reverse order and ahead of
                                    // the reads queued here.
                                    setNotification(characteristic, notifications, null);
                                }
                            }
                            // Only whether a READ_ON_CONNECT entry exists matters. The mapped
                            // value is not used beyond the null check.
                            String startingPackId = BleConstants.READ_ON_CONNECT.get(characteristic.getUuid());
                            if (startingPackId != null) {
                                readCharacteristic(service.getUuid(), characteristic.getUuid(), null);
                                Logger.logToFilDevice(TAG,
                                        "C: --StartedPack--> " + describeCharacteristic(characteristic) + " notifications is " + notifications);
                            }
                        }
                    }
                }
                Logger.logToFilDevice(TAG, "onServicesDiscovered.onDeviceConnected");
                // Called after the automatic subscriptions and reads are queued, so actions
                // enqueued from here go behind those reads. Descriptor actions still go in front
                // of them.
                callbacks.onDeviceConnected();
                // Kicks the queue in case nothing in the loop started it, for example when no
                // automatic action was enqueued.
                processNextAction();
            }
            return;
        }
    }

    /**
     * onResult gets the characteristic after a read, write or descriptor write completes. onError
     * is called when execute returns FAILED or a read callback reports a non-success status.
     */
    public interface CharacteristicListener {
        void onResult(BluetoothGattCharacteristic characteristic);

        void onError();
    }

    // Clears the cached GATT services through the hidden BluetoothGatt.refresh() method
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        Logger.logToFilDevice(TAG,"refreshDeviceCache");
        if (gatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = gatt;
                // getMethod throws if refresh is absent. The catch below logs the exception and
                // the method returns false.
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                    Logger.logToFilDevice(TAG,"refreshDeviceCache success");
                    return bool;
                }
            } catch (Exception localException) {
                Logger.logToFilDevice(TAG,"An exception occurred while refreshing device \n " + localException.getMessage());
            }
        } else {
            Logger.d(TAG,"gatt is null");
        }
        return false;
    }

    /**
     * A null value is sent as the single byte 1. A rejected write gives BUSY if the characteristic
     * has either write property, otherwise FAILED.
     */
    private ServiceAction.State writeCharacteristicValue(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        if (!isConnected()) {
            return ServiceAction.State.FAILED;
        }

        characteristic.setValue(value == null ? new byte[]{1} : value);
        boolean success = gatt.writeCharacteristic(characteristic);


        if (success) {
            // Example: with properties 0x04 (PROPERTY_WRITE_NO_RESPONSE), onCharacteristicWrite
            // does not complete the action, so this runnable does after 50 ms. With 0x08
            // (PROPERTY_WRITE) alone, the write callback completes it.
            if (success && ( characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isConnected()) {
                            return;
                        }
                        onActionCompleted(ActionKey.WRITE, characteristic);
                    }
                }, retryDelayMs);
            }
            return ServiceAction.State.SUCCESS;
        } else {
            Logger.d("JBusConfig."+TAG, "[FAILED]the write operation was failed "  + describeCharacteristic(characteristic));
            return ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
                    ? ServiceAction.State.BUSY
                    : ServiceAction.State.FAILED;
        }
    }

    /**
     * Same result rules as writeCharacteristicValue. It also sets WRITE_TYPE_NO_RESPONSE on the
     * characteristic object, and that write type stays on the object for later writes through
     * writeCharacteristic.
     */
    private ServiceAction.State writeValueByUuid(UUID serviceUUID, final UUID characterUuid, final byte[] value) {
        Logger.d("JBusConfig.Device","write."+characterUuid.toString()+"  value:"+Arrays.toString(value));
        if (!isConnected()) {
            Logger.d("JBusConfig.Device","write.CONNECTION ISSUE");
            return ServiceAction.State.FAILED;
        }

        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            Logger.d("JBusConfig."+TAG,"no service found for UUID: " + serviceUUID);
        } else {
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUuid);
            if (characteristic == null) {
                Logger.logToFilDevice("JBusConfig."+TAG,"[FAILED]: no characteristic found for UUID: " + characterUuid);
            } else {

                characteristic.setValue(value == null ? new byte[]{1} : value);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
               boolean success = gatt.writeCharacteristic(characteristic);


                if (success) {
                    Logger.d("JBusConfig."+TAG,"[SUCCESS] the write operation was initiated successfully! " + describeCharacteristic(characteristic));

                    if (success && ( characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        Logger.d("JBusConfig."+TAG,"Write complete. No callback:  " + describeCharacteristic(characteristic));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isConnected()) {
                                    return;
                                }
                                onActionCompleted(ActionKey.WRITE, characteristic);
                            }
                        }, retryDelayMs);
                    }
                    return ServiceAction.State.SUCCESS;
                } else {
                    Logger.d("JBusConfig."+TAG, "[FAILED] the write operation was failed "  + describeCharacteristic(characteristic));
                    return ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                            || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
                            ? ServiceAction.State.BUSY
                            : ServiceAction.State.FAILED;
                }
            }
        }
        return ServiceAction.State.FAILED;
    }


    /**
     * Used when an action throws or discovery fails. It drops the connection and queues, then
     * tells the owner.
     */
    private void cleanupAfterFailure() {
        disconnect();
        callbacks.onDisconnected();
    }

    /**
     * Used only for read callbacks with a non-success status. Every listener of the key gets
     * onError, then the queue moves on.
     */
    private void onActionFailed(int actionType, BluetoothGattCharacteristic characteristic) {
        synchronized (listenersByKey) {
            LinkedList<CharacteristicListener> listeners = listenersByKey.remove(new ActionKey(actionType, characteristic.getUuid()));
            if (listeners != null) {
                for (CharacteristicListener listener : listeners) {
                    listener.onError();
                }
            }
            currentAction = null;
        }
        processNextAction();
    }

    /**
     * Clears currentAction even when the completed key is not the key of the running action, so
     * any completion callback unblocks the queue. Listeners for the key are removed and notified
     * under the lock, except that a write notifies only the listener of its own action; the lock
     * is reentrant, so a listener may enqueue from here.
     */
    private void onActionCompleted(int actionType, BluetoothGattCharacteristic characteristic) {
        synchronized (listenersByKey) {
            ActionKey key = new ActionKey(actionType, characteristic.getUuid());
            LinkedList<CharacteristicListener> listeners;
            if (actionType == ActionKey.WRITE) {
                // Example: two writes to UUID U with listeners A and then B leave the list [B, A].
                // When A's write completes, only A is notified and [B] stays for B's own write. A
                // write without a listener notifies no one.
                CharacteristicListener own = (currentAction != null && key.equals(currentAction.getKey()))
                        ? currentAction.getListener() : null;
                listeners = new LinkedList<CharacteristicListener>();
                LinkedList<CharacteristicListener> waiting = listenersByKey.get(key);
                if (own != null && waiting != null && waiting.remove(own)) {
                    listeners.add(own);
                    if (waiting.isEmpty()) {
                        listenersByKey.remove(key);
                    }
                }
            } else {
                listeners = listenersByKey.remove(key);
            }
            if (listeners != null) {
                for (CharacteristicListener listener : listeners) {
                    listener.onResult(characteristic);
                }
            }
            // The description is logged before currentAction is cleared. Actions built by
            // setNotification, setNotificationByUuid and readCharacteristic have no description.
            if (currentAction != null && currentAction.getDescription() != null) {
                Logger.d(TAG, "Completed " + currentAction.getDescription());
            }
            currentAction = null;
        }
        processNextAction();
    }

    private String describeCharacteristic(BluetoothGattCharacteristic characteristic) {
        String charName = BleConstants.NAMES.get(characteristic.getUuid());
        return (charName == null) ? characteristic.getUuid().toString() : charName;
    }

    /**
     * Reads the gatt field without a null check, so callers must first check isConnected, as
     * setNotificationByUuid does.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUUID, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            Log.d("JBusConfig."+TAG,"no service found for UUID: " + serviceUUID);
        } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if (characteristic == null) {
                Logger.logToFilDevice("JBusConfig."+TAG,"[FAILED]: no characteristic found for UUID: " + characteristicUuid);
            } else {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * execute returns SUCCESS when a request was sent and a callback or delayed runnable will
     * complete it, BUSY when it should be retried after retryDelayMs, and FAILED when it should be
     * dropped with onError to its listeners.
     */
    public interface ServiceAction {
        ActionKey getKey();

        State execute(BluetoothGatt gatt);

        CharacteristicListener getListener();

        String getDescription();

        public static enum State {SUCCESS, BUSY, FAILED}
    }

    /**
     * Equal keys share listeners and suppress duplicate reads and descriptor writes. The service
     * UUID is not part of the key, so the same characteristic UUID in two services maps to one
     * key.
     */
    private class ActionKey {
        public static final int READ = 0;
        public static final int WRITE = 1;
        public static final int DESCRIPTOR = 2;
        UUID uuid;
        int type;

        public ActionKey(int type, UUID uuid) {
            this.type = type;
            this.uuid = uuid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ActionKey that = (ActionKey) o;
            if (type != that.type) return false;
            return uuid.equals(that.uuid);
        }

        @Override
        public int hashCode() {
            // Matches equals: type and uuid both take part. uuid must be non-null or hashing
            // throws.
            int result = type;
            result = 31 * result + uuid.hashCode();
            return result;
        }

        @Override
        public String toString() {
            String charName = BleConstants.NAMES.get(uuid);
            charName = (charName == null) ? uuid.toString() : charName;
            // Falls back to the raw number for a type other than the three constants.
            String type = "" + this.type;
            switch (this.type) {
                case READ: type = "READ"; break;
                case WRITE: type = "WRITE"; break;
                case DESCRIPTOR: type = "WRITE DESCRIPTOR"; break;
            }
            return "ActionType: " + type + " Char: " + charName;
        }
    }

}
