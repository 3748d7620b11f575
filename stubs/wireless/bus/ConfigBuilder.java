/*
 * Stand-in for the WirelessLink (J-Bus) adapter SDK's config record builder (bus.ConfigBuilder):
 * a saved adapter configuration, keyed by the identity it belongs to (three parts joined by "|").
 */
package bus;

import java.util.Arrays;

public final class ConfigBuilder {

    private String key = "";
    private byte[] value;

    public static String build(String first, String second, String firmware) {
        return first + "|" + second + "|" + firmware;
    }

    public void setIdentity(String first, String second, String firmware) {
        key = build(first, second, firmware);
    }

    public void setConfig(byte[] config) {
        value = config == null ? null : config.clone();
    }

    public String getKey() {
        return key;
    }

    public byte[] getValue() {
        return value == null ? null : value.clone();
    }

    @Override
    public String toString() {
        return key + " " + Arrays.toString(value);
    }
}
