/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's time/watchdog payloads (jbus.TimeConfigBytes):
 * the time is epoch seconds (UTC) as int32 little-endian, as the adapter reports it back; the
 * watchdog payload has the watchdog bit (bit 0 of byte 1) cleared.
 */
package jbus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TimeConfigBytes {

    private TimeConfigBytes() {
    }

    public static byte[] build() {
        int seconds = (int) (System.currentTimeMillis() / 1000L);
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(seconds).array();
    }

    public static byte[] buildWatchDogOff() {
        return new byte[]{0, 0};
    }
}
