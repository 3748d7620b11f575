/*
 * Stand-in for the connection observer of the PacificTrack tracker SDK (com.pt.sdk, not served by
 * any registry), under the shrunk name the app implements (app.ble.callback.b, see
 * app/pacific/PacificWrapper.kt). TrackerManager calls, in order of a link's life:
 * e = connecting, c = connected, a = ready (services set up, requests can be sent),
 * f = disconnecting, h = disconnected (reason), g = failed to connect (reason).
 * Reasons are no.nordicsemi.android.ble.observer.ConnectionObserver.REASON_* values.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface b {
    void a(BluetoothDevice device);

    void c(BluetoothDevice device);

    void e(BluetoothDevice device);

    void f(BluetoothDevice device);

    void g(BluetoothDevice device, int reason);

    void h(BluetoothDevice device, int reason);
}
