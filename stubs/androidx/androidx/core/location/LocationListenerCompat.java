/*
 * Stand-in for AndroidX core's LocationListenerCompat (androidx.core 1.7 and later; the build holds
 * androidx.core at 1.6.0, the last whose resources link with Debian's aapt, and 1.6.0 lacks it):
 * a platform LocationListener, whose callbacks other than onLocationChanged already do nothing
 * unless overridden.
 */
package androidx.core.location;

import android.location.LocationListener;

public interface LocationListenerCompat extends LocationListener {
}
