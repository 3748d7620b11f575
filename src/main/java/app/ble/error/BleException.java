/*
 * Checked exception base that BleConnectionException and BleServiceException extend; it carries no
 * message or fields.
 */
package app.ble.error;

public class BleException extends Exception {
}
