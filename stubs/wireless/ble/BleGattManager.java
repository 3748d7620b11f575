/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's GATT manager (ble.BleGattManager). The
 * "adapter" it connects to is the one JbusDeviceFeed describes; nothing goes over the air. Results
 * are delivered on the main looper, in order (under Robolectric: idle the main looper).
 *
 * connect(device, listener): onConnected, or onDisconnected when the feed made the adapter
 * unreachable. read(uuid): the feed's next value for uuid, or onError when the adapter serves none.
 * write(uuid, value): kept for the feed (JbusDeviceFeed.written), then confirmed with the value.
 * Values the feed notifies reach the connected listener; JbusDeviceFeed.dropConnection() reports
 * onDisconnected. disconnect() closes the link without a notice and drops pending results.
 * enableNotifications/disableNotifications are kept for the feed to report; the data listener is
 * held until release() (this stand-in sends no data of its own to it).
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import vehicle.DataListener;

public class BleGattManager {

    public interface Listener {
        void onConnected();

        void onDisconnected();

        void onNotification(BluetoothGattCharacteristic characteristic);
    }

    public interface Result {
        void onResult(BluetoothGattCharacteristic characteristic);

        void onError();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private DataListener dataListener;
    private BluetoothDevice device;
    private Listener listener;
    /** Incremented on every connect and disconnect; posted results of an older link are dropped. */
    private int link;

    public BleGattManager(Context context) {
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void release() {
        dataListener = null;
    }

    public void enableNotifications() {
        synchronized (JbusDeviceFeed.LOCK) {
            JbusDeviceFeed.notifications = true;
        }
    }

    public void disableNotifications() {
        synchronized (JbusDeviceFeed.LOCK) {
            JbusDeviceFeed.notifications = false;
        }
    }

    public void connect(BluetoothDevice device, Listener listener) {
        synchronized (JbusDeviceFeed.LOCK) {
            disconnect();
            this.device = device;
            this.listener = listener;
            if (JbusDeviceFeed.reachable) {
                if (JbusDeviceFeed.connected != null) JbusDeviceFeed.connected.drop();
                JbusDeviceFeed.connected = this;
                post(listener::onConnected);
            } else {
                post(listener::onDisconnected);
            }
        }
    }

    public void disconnect() {
        synchronized (JbusDeviceFeed.LOCK) {
            link++;
            if (JbusDeviceFeed.connected == this) JbusDeviceFeed.connected = null;
            device = null;
        }
    }

    public void read(UUID uuid, Result result) {
        synchronized (JbusDeviceFeed.LOCK) {
            byte[] value = JbusDeviceFeed.connected == this ? JbusDeviceFeed.nextRead(uuid) : null;
            post(() -> {
                if (value == null) result.onError();
                else result.onResult(characteristic(uuid, value));
            });
        }
    }

    public void write(UUID uuid, byte[] value, Result result) {
        synchronized (JbusDeviceFeed.LOCK) {
            boolean up = JbusDeviceFeed.connected == this;
            if (up) JbusDeviceFeed.written.put(uuid, value.clone());
            post(() -> {
                if (up) result.onResult(characteristic(uuid, value));
                else result.onError();
            });
        }
    }

    /** Under JbusDeviceFeed.LOCK, while connected. */
    void notifyValue(UUID uuid, byte[] value) {
        post(() -> listener.onNotification(characteristic(uuid, value)));
    }

    /** Under JbusDeviceFeed.LOCK: the link is lost. */
    void drop() {
        Listener lost = listener;
        disconnect();
        post(lost::onDisconnected);
    }

    String address() {
        return device == null ? null : device.getAddress();
    }

    private void post(Runnable work) {
        final int current = link;
        main.post(() -> {
            synchronized (JbusDeviceFeed.LOCK) {
                if (current != link) return;
            }
            work.run();
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value.clone());
        return c;
    }
}
