package app.wireless;

/**
 * Marks a listener of the J-Bus side of the WirelessLink adapter (ConfigController). Nothing in the
 * app calls it through this type yet.
 */
public interface BusEventListener {
}
