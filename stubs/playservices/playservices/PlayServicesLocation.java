/*
 * Stand-in for Google Play services' location provider: the host app behind the served
 * play-services-location client, which this host (Robolectric) does not have. The client library
 * stays; this Robolectric shadow of its entry point, LocationServices (robolectric.properties),
 * hands the app clients that serve the members the app calls from the platform's LocationManager,
 * as Play services does on a device: fixes from the GPS provider, the settings check from whether
 * location is on. Any other member throws UnsupportedOperationException.
 */
package playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class PlayServicesLocation {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return serve(FusedLocationProviderClient.class, new Fused(context));
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return serve(SettingsClient.class, new Settings(context));
    }

    /** The fused provider: the platform's GPS provider. */
    public static final class Fused {
        private final LocationManager manager;
        private final Map<LocationCallback, LocationListener> listeners = Collections.synchronizedMap(new WeakHashMap<>());

        Fused(Context context) {
            manager = context.getApplicationContext().getSystemService(LocationManager.class);
        }

        public Task<Location> getLastLocation() {
            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        /**
         * The priority argument is ignored and the fix always comes from the GPS provider, whereas
         * Play services picks its location sources by that priority.
         */
        public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
            TaskCompletionSource<Location> result = new TaskCompletionSource<>();
            CancellationSignal signal = new CancellationSignal();
            token.onCanceledRequested(signal::cancel);
            manager.getCurrentLocation(LocationManager.GPS_PROVIDER, signal, Runnable::run, result::trySetResult);
            return result.getTask();
        }

        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            listeners.put(callback, listener);
            // Only the request's interval reaches the platform, with a minimum distance of 0;
            // other LocationRequest settings such as priority, minimum update interval or minimum
            // distance have no effect here, unlike in Play services.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0f, listener, looper);
            return Tasks.forResult(null);
        }

        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) manager.removeUpdates(listener);
            return Tasks.forResult(null);
        }
    }

    /** The settings check: satisfied while location is on, else resolvable in the location settings. */
    public static final class Settings {
        private final Context context;

        Settings(Context context) {
            this.context = context.getApplicationContext();
        }

        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            boolean on = context.getSystemService(LocationManager.class).isLocationEnabled();
            if (on) {
                // The request is ignored: with location on, GPS, network and BLE are all reported
                // usable and present whatever the request asked for, while Play services checks
                // the request against the device's actual settings.
                LocationSettingsStates states = new LocationSettingsStates(true, true, true, true, true, true);
                return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
            }
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)));
        }
    }

    /** [type] with the members [impl] has (same name and parameters); any other throws. */
    private static <T> T serve(Class<T> type, Object impl) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(impl, args);
            Method served;
            try {
                served = impl.getClass().getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                throw new UnsupportedOperationException("Play services stand-in: " + method);
            }
            try {
                return served.invoke(impl, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }
}
