/*
 * Checked exception that extends BleException and adds no state or constructors.
 */
package app.ble.error;

public class BleServiceException extends BleException {
}
