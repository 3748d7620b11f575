/*
 * Reads and writes app settings in the SharedPreferences file named after the package, with an
 * in-memory cache in front of the three tracking values. getOrLoad returns a cached value, or
 * reads it through a ValueLoader and caches any non-null result. Every save method commits
 * synchronously and then clears the whole cache, so the next read reloads from storage. Access to
 * the cache map is guarded by locking on the map itself.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("SameParameterValue")
public final class PreferenceStore {
    /**
     * Keyed by preference name; the values are boxed Integers from the read methods.
     */
    private static final Map<String, Object> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static <T> T getCached(String key) {
        synchronized (cache) {
            return (T)cache.get(key);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T getOrLoad(String key, ValueLoader<T> loader) {
        T value = getCached(key);
        if (value == null) {
            value = loader.execute();
            if (value != null) {
                putCached(key, value);
            }
        }
        return value;
    }

    public static String getPhoneNumber(Context context) {
        return getPrefs(context).getString("phoneNumber", "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static long getTrackingMeters(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // The cached Integer is unboxed and widened to long; the value is 10 when nothing was
        // saved.
        return getOrLoad("trackingMeters", () -> readTrackingMeters(preferences));
    }

    public static long getTrackingPeriodMillis(Context context) {
        SharedPreferences preferences = getPrefs(context);
        int trackingPeriodMin = getOrLoad("trackingPeriod", () -> readTrackingPeriod(preferences));
        // The product is computed in int and widened afterwards, so it stays exact only up to
        // 35791 minutes; the default of 1 gives 60000.
        return trackingPeriodMin * 60 * 1000;
    }

    public static long getTrackingSecondsMillis(Context context) {
        SharedPreferences preferences = getPrefs(context);
        int trackingSeconds = getOrLoad("trackingSeconds", () -> readTrackingSeconds(preferences));
        // Computed in int as well, so it is exact only up to 2147483 seconds; the default of 5
        // gives 5000.
        return trackingSeconds * 1000;
    }

    /**
     * Checks storage directly and bypasses the cache, so it returns false when only the default of
     * 1 minute is in effect.
     */
    public static boolean hasTrackingPeriod(Context context) {
        return getPrefs(context).contains("trackingPeriod");
    }

    /**
     * True only when isPhoneNumber2 is true (it counts as true if never saved) and the stored
     * number is not empty.
     */
    public static boolean hasActivePhoneNumber(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getBoolean("isPhoneNumber2", true) && !preferences.getString("phoneNumber", "").isEmpty();
    }

    /**
     * The three readers return the stored int, or the defaults 10 meters, 1 minute and 5 seconds.
     */
    private static Integer readTrackingMeters(SharedPreferences preferences) {
        return preferences.getInt("trackingMeters", 10);
    }

    private static Integer readTrackingPeriod(SharedPreferences preferences) {
        return preferences.getInt("trackingPeriod", 1);
    }

    private static Integer readTrackingSeconds(SharedPreferences preferences) {
        return preferences.getInt("trackingSeconds", 5);
    }

    private static <T> void putCached(String key, T value){
        synchronized (cache) {
            cache.put(key, value);
        }
    }

    private static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void saveLastError(Context context, String lastError) {
        getPrefs(context)
                .edit()
                .putString("lastError", lastError)
                .commit();
        clearCache();
    }

    @SuppressLint("ApplySharedPref")
    public static void savePhoneNumber(Context context, boolean isPhoneNumber2, String phoneNumber) {
        getPrefs(context)
                .edit()
                .putBoolean("isPhoneNumber2", isPhoneNumber2)
                .putString("phoneNumber", phoneNumber)
                .commit();
        clearCache();
    }

    @SuppressLint("ApplySharedPref")
    public static void saveTrackingMeters(Context context, int trackingMeters) {
        getPrefs(context)
                .edit()
                .putInt("trackingMeters", trackingMeters)
                .commit();
        clearCache();
    }

    @SuppressLint("ApplySharedPref")
    public static void saveTrackingPeriod(Context context, int trackingPeriod) {
        getPrefs(context)
                .edit()
                .putInt("trackingPeriod", trackingPeriod)
                .commit();
        clearCache();
    }

    @SuppressLint("ApplySharedPref")
    public static void saveTrackingSeconds(Context context, int trackingSeconds) {
        getPrefs(context)
                .edit()
                .putInt("trackingSeconds", trackingSeconds)
                .commit();
        clearCache();
    }
}
