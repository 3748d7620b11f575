/*
 * Stand-in for the BlueFire adapter client (package bluefire; the adapter maker's software, not
 * served by any registry): the engine values last received from the adapter, as the app reads
 * them through BluefireData.INSTANCE. 0 until the adapter has reported a value.
 * Units as the adapter reports them (BluefireFeed: km/h, km, hours); the factors convert to the
 * app's units (miles): speed x getSpeedFactor(), odometer/total distance x getDistanceFactor(),
 * history odometer deltas x getOdometerMultiplier().
 */
package bluefire;

public final class BluefireData {

    public static final BluefireData INSTANCE = new BluefireData();

    private volatile float speed;
    private volatile int rpm;
    private volatile float odometer;
    private volatile float engineHours;
    private volatile float totalDistance;

    private BluefireData() {
    }

    /** Road speed in km/h. */
    public float getSpeed() { return speed; }
    public int getRpm() { return rpm; }
    /** Odometer in km. */
    public float getOdometer() { return odometer; }
    public float getEngineHours() { return engineHours; }
    /** Total vehicle distance in km. */
    public float getTotalDistance() { return totalDistance; }
    public float getSpeedFactor() { return BluefireFeed.speedFactor; }
    public float getDistanceFactor() { return BluefireFeed.distanceFactor; }
    public float getOdometerMultiplier() { return BluefireFeed.odometerMultiplier; }

    /** Takes the adapter's current values; true if any changed. */
    boolean update(float speed, int rpm, float odometer, float engineHours, float totalDistance) {
        boolean changed = this.speed != speed || this.rpm != rpm || this.odometer != odometer
                || this.engineHours != engineHours || this.totalDistance != totalDistance;
        this.speed = speed;
        this.rpm = rpm;
        this.odometer = odometer;
        this.engineHours = engineHours;
        this.totalDistance = totalDistance;
        return changed;
    }

    void clear() {
        update(0, 0, 0, 0, 0);
    }
}
