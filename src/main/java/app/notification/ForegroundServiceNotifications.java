/*
 * Builds the ongoing notification that a Service needs in order to run in the foreground, creates
 * the notification channel it posts to, and cancels it again. startForegroundNotification builds
 * the notification through buildNotification, which gets its channel id from getChannelId and
 * createChannel, and then passes it to Service.startForeground. startForegroundDefault uses the
 * app name as the title and id 5, which is the same id cancelNotification removes. Tapping the
 * notification brings MainActivity forward.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import com.ut.eld.R;
import com.ut.eld.shared.Logger;
import com.ut.eld.view.tab.MainActivity;

public class ForegroundServiceNotifications {
    /**
     * Removes notification id 5, the id that startForegroundDefault posts under; if the
     * NotificationManager is null, nothing happens and no error is reported.
     */
    public static void cancelNotification(@NonNull final Service service) {
        final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(5);
        }
    }

    /**
     * Builds an ongoing notification with the given title and text whose tap opens activityClass.
     * Below Android O the channel id is the empty string, because notification channels only exist
     * from O on.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private static NotificationCompat.Builder buildNotification(final Context context,
                                                                @NonNull final Class activityClass,
                                                                final String title,
                                                                final String message) {
        final String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelId = getChannelId(context);
        else {
            channelId = "";
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_stat_gpstab);
        // An ongoing notification cannot be swiped away by the user while the service runs.
        builder.setOngoing(true);

        Intent activity = new Intent(context, activityClass);
        // SINGLE_TOP together with CLEAR_TOP brings an existing instance of the activity to the
        // front instead of stacking a new copy on top of it.
        activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = null;
        // From Android S, a PendingIntent has to declare whether it is mutable, so FLAG_IMMUTABLE
        // is set there; older versions pass flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, activity,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, activity, 0);
        }
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    /**
     * On N and later this asks createChannel for a channel with IMPORTANCE_NONE. createChannel
     * only creates a channel on O and later, so on N and N_MR1 the result is still the empty
     * string.
     */
    public static String getChannelId(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createChannel(context, NotificationManager.IMPORTANCE_NONE);
        } else {
            return "";
        }
    }

    /**
     * Registers the "ELD" channel with the given importance, with lights off and its content
     * hidden on a secure lock screen. Calling it again with the same id does not create a second
     * channel. It returns "ELD" even when the NotificationManager is null and nothing was
     * registered.
     */
    public static String createChannel(@NonNull final Context context, final int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel("ELD", "ELD Service", importance);

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationChannel.enableLights(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            return "ELD";
        } else {
            return "";
        }
    }

    /**
     * Starts the service in the foreground with the app name as title under notification id 5, the
     * id that cancelNotification clears later.
     */
    public static NotificationCompat.Builder startForegroundDefault(@NonNull final Service service) {
        return startForegroundNotification(service, R.string.app_name, 5);
    }

    /**
     * Resolves the title resource, builds the notification with empty text and calls
     * startForeground. Any exception thrown there is logged to file and not rethrown, so the
     * builder is returned whether or not the service actually entered the foreground.
     */
    public static NotificationCompat.Builder startForegroundNotification(@NonNull final Service service,
                                                                         @StringRes final int title,
                                                                         final int notificationId) {
        NotificationCompat.Builder builder = buildNotification(service, MainActivity.class, service.getResources().getString(title), "");

        try {
            service.startForeground(notificationId, builder.build());
        } catch (Exception e) {
            Logger.logToFileNew("ServicesController", service.getClass().getSimpleName() + " startForeground failed " + e.getMessage());
        }

        return builder;
    }
}
