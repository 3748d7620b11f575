/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's client state (bus.JbusClient): what the app
 * reports to it about the link, configuration flashing and the engine readings, kept for whoever
 * reads them. Callers reach the one instance both as JbusClient.INSTANCE and JbusClient.instance.
 */
package bus;

public final class JbusClient {

    public static final JbusClient INSTANCE = new JbusClient();
    public static final JbusClient instance = INSTANCE;

    public volatile boolean connected;
    public volatile boolean flashing;
    public volatile double rpm = -1;
    public volatile float speed = -1;
    public volatile String odometerText = "";
    public volatile double engineHours = -1;

    private JbusClient() {
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    public void beginFlash() {
        flashing = true;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setOdometerText(String odometerText) {
        this.odometerText = odometerText;
    }

    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }
}
