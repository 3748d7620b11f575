/*
 * Checked exception that keeps a failed BLE Request and its int status, and puts the status in the
 * message; for example, status 8 gives "Request failed with status 8".
 */
package app.ble.error;

import no.nordicsemi.android.ble.Request;

@SuppressWarnings("WeakerAccess")
public final class RequestFailedException extends Exception {
    private final Request request;
    private final int status;

    public RequestFailedException(final Request request, final int status) {
        super("Request failed with status " + status);
        this.request = request;
        this.status = status;
    }

}
