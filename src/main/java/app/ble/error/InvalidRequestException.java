/*
 * Checked exception with the fixed message "Invalid request" that keeps the rejected Request from
 * the BLE library.
 */
package app.ble.error;

import no.nordicsemi.android.ble.Request;

@SuppressWarnings("WeakerAccess")
public final class InvalidRequestException extends Exception {
    private final Request request;

    public InvalidRequestException(final Request request) {
        super("Invalid request");
        this.request = request;
    }
}
