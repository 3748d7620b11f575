package packet;

/**
 * One packet of data that went to or came from a Bluetooth device
 * (bluetooth.callback.DataSentListener, DataReceivedListener).
 */
public class PacketData {
}
