/*
 * Stand-in for the PacificTrack tracker SDK (com.pt.sdk): the time stamp of a tracker event.
 * toDateString() gives "yyyy-MM-dd HH:mm:ss" in UTC.
 */
package com.pt.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTime {
    public final long mEpochMillis;

    public DateTime(long epochMillis) {
        mEpochMillis = epochMillis;
    }

    public long getTimeMillis() {
        return mEpochMillis;
    }

    public String toDateString() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(mEpochMillis));
    }

    @Override
    public String toString() {
        return toDateString();
    }
}
