/*
 * Provides device identification strings: a Base64-encoded Android ID that is cached, and a
 * user-agent string built from a fixed app version, the OS release and a device name with
 * capitalized words.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

public class DeviceInfo {
  /**
   * An empty value means the ID has not been loaded yet; once filled, it is reused for the rest of
   * the process lifetime.
   */
  private static String cachedAndroidId = "";
  
  /**
   * Uppercases the first letter after each whitespace run and leaves everything else unchanged.
   * The flag stays set across non-letters, so "foo bar" becomes "Foo Bar" and "1st" becomes "1St".
   * Null or empty input is returned unchanged.
   */
  @NonNull
  private static String capitalizeWords(String str) {
    if (TextUtils.isEmpty(str)) {
      return str;
    }

    char[] arr = str.toCharArray();
    boolean capitalizeNext = true;

    StringBuilder phrase = new StringBuilder();
    for (char c : arr) {
      if (capitalizeNext && Character.isLetter(c)) {
        phrase.append(Character.toUpperCase(c));
        capitalizeNext = false;
        continue;
      } else if (Character.isWhitespace(c)) {
        capitalizeNext = true;
      }
      phrase.append(c);
    }

    return phrase.toString();
  }

  @NonNull
  private static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalizeWords(model);
    }
    return capitalizeWords(manufacturer) + " " + model;
  }

    @SuppressLint("HardwareIds")
    @NonNull
  public static String getAndroidId(Context context) {
    if (TextUtils.isEmpty(cachedAndroidId)) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        cachedAndroidId = Base64.encodeToString(androidId.getBytes(), Base64.NO_WRAP);
    }

    return cachedAndroidId;
  }

  @NonNull
  private static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * The app version in the user agent is a fixed literal, not read from the installed package.
   */
  public static String getUserAgent() {
    return "GpsTabELD/4.5.5 (Android " + getOsVersion() + "; " + getDeviceName() + ")";
  }
}
