/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): base of every record the adapter
 * broadcasts; the broadcast string is the record as text.
 */
package com.iosix.eldblelib;

import java.math.BigDecimal;

public abstract class EldBroadcast {

    public abstract String getBroadcastString();

    @Override
    public String toString() {
        return getBroadcastString();
    }

    /** A number as broadcast text: plain decimal, empty when there is no value (NaN). */
    static String num(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "";
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    static String text(String value) {
        return value == null ? "" : value;
    }
}
