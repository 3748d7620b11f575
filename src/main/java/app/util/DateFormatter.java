package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private DateFormatter() {
    }

    /**
     * The time as the tracker server takes it: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS". A new format is
     * made per call, since SimpleDateFormat is not thread-safe.
     */
    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
