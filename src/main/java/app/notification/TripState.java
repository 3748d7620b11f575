/*
 * Holds a process-wide snapshot of the current trip in volatile static fields that any thread may
 * read or write directly. reset sets the numeric fields back to zero and the three enum fields
 * back to their NA values.
 */
package app.notification;

import vehicle.DeviceMode;
import connection.ConnectionState;
import truck.TruckMotionState;

public final class TripState {
    public volatile static double distance;
    public volatile static int count;
    public volatile static double speed;
    public volatile static int sampleCount;
    public volatile static float accuracy;

    public volatile static String status = "";

    public volatile static DeviceMode drivingStatus = DeviceMode.Na;

    public volatile static float heading;

    public volatile static TruckMotionState recordType = TruckMotionState.NA;
    public volatile static ConnectionState eventType = ConnectionState.NA;

    /**
     * The lock applies only to other reset calls, not to direct field writes. status is not
     * cleared here and keeps its last value.
     */
    public synchronized static void reset() {
        distance = 0;
        count = 0;
        speed = 0;
        sampleCount = 0;
        accuracy = 0;
        heading = 0;

        drivingStatus = DeviceMode.Na;

        recordType = TruckMotionState.NA;
        eventType = ConnectionState.NA;
    }

    /**
     * Clamps negative input to zero; for example, -3.5 stores 0 while 12.0 is stored unchanged.
     */
    public static void setDistance(double distance) {
        TripState.distance = distance < 0 ? 0f : distance;
    }
}
