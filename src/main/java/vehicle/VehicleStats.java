package vehicle;

import androidx.annotation.NonNull;

/**
 * The engine values last reported by the adapter in use (DevicesService writes them through
 * INSTANCE; screens, events and reports read the static fields). Reset when the adapter goes away.
 */
public final class VehicleStats {

    public static final VehicleStats INSTANCE = new VehicleStats();

    /** Road speed, mph. */
    public static volatile float speed;
    public static volatile float rpm;
    /** Odometer, whole miles as last reported. */
    public static volatile double odometer;
    /** The odometer reading as an int; 0 until the adapter reported one. */
    public static volatile int odometerCount;
    /** The unrounded odometer, miles. */
    public static volatile float currentOdometer;
    public static volatile double engineHours;
    public static volatile float totalDistance;
    @NonNull public static volatile DeviceMode engineState = DeviceMode.Na;
    /** "lat,lon" of the adapter's last fix, or "". */
    @NonNull public static volatile String location = "";
    @NonNull public static volatile String deviceInfo = "";
    @NonNull public static volatile String vin = "";

    private VehicleStats() {
    }

    public void setSpeed(float value) { speed = value; }
    public void setRpm(float value) { rpm = value; }
    public void setOdometer(int value) { odometerCount = value; odometer = value; }
    public void setPreciseOdometer(double value) { currentOdometer = (float) value; }
    public void setEngineHours(double value) { engineHours = value; }
    public void setTotalDistance(float value) { totalDistance = value; }
    public void setEngineState(@NonNull DeviceMode value) { engineState = value; }
    public void setLocation(@NonNull String value) { location = value; }
    public void setDeviceInfo(@NonNull String value) { deviceInfo = value; }
    public void setVin(@NonNull String value) { vin = value; }

    public double getOdometer() { return odometer; }
    public double getEngineHours() { return engineHours; }
    @NonNull public String getVin() { return vin; }

    public void reset() {
        speed = 0;
        rpm = 0;
        odometer = 0;
        odometerCount = 0;
        currentOdometer = 0;
        engineHours = 0;
        totalDistance = 0;
        engineState = DeviceMode.Na;
        location = "";
        deviceInfo = "";
        vin = "";
    }
}
