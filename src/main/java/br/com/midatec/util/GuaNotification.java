/*
 * Posts local notifications on one channel, CHANNEL_ID, mainly progress notifications whose bar
 * follows a progress value. Once progress reaches its maximum, the notification becomes
 * tap-to-dismiss. On API 26 and later the channel is created before building, and recreating an
 * existing channel does not raise its importance. The deprecated methods return
 * NotificationCompat.Builder objects that the caller must build and post through a
 * NotificationManagerCompat.
 */
package br.com.midatec.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class GuaNotification {

    /**
     * Shared by every builder here. On API 26 and later, a channel with this id must exist for
     * posts to appear.
     */
    private static final String CHANNEL_ID = "GuaraniChannel";

    public static boolean canPostNotifications(Context context) {
        // False for a null context, or when the user has disabled notifications for the app.
        return (context != null) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Deprecated
    public static void createNotificationChannel(Context context) {
        // A null context is ignored. Channels exist only from API 26, so older versions skip
        // creation.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                String name = context.getString(R.string.channel_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Deprecated
    public static NotificationManagerCompat createNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    @Deprecated
    public static NotificationCompat.Builder createProgressNotificationBuilder(Context context, String title, String content) {
        // Ongoing and not auto-cancel, so the user can't swipe it away. It starts as a determinate
        // bar at 0 of 100.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setAutoCancel(false)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_adb_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setProgress(100, 0, false);

        // Color and category are applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE);
        }
        return builder;
    }

    @Deprecated
    public static NotificationCompat.Builder createFinishProgressNotificationBuilder(Context context, String title, String content) {
        // setProgress(0, 0, false) removes the bar, and auto-cancel lets a tap dismiss the
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(false)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_adb_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setProgress(0, 0, false)
        ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE);
        }

        return builder;
    }

    @Deprecated
    public static void dismissAfterTimeWithAutoCancel(NotificationManagerCompat notificationManager, NotificationCompat.Builder builder, int notificationId, long timeOutInSeconds) {
        // Converts seconds to milliseconds as a long, so 5 becomes 5000. The timeout applies only
        // on API 26 and later; below that, the notification relies on auto-cancel alone. Only the
        // builder changes, so it must be rebuilt and posted again to take effect.
        long timeoutInMillis = timeOutInSeconds * 1000;
        // Dismiss the progress notification after x seconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setTimeoutAfter(timeoutInMillis);
        }
        builder.setAutoCancel(true);
    }

    public static void makeProgressNotification(Context context, int notificationId, @DrawableRes int smallIcon, String title, String content, int progress, int progressMax, boolean indeterminate) {
        // Nothing happens for a null context. Reusing a notificationId replaces the earlier
        // notification, and setOnlyAlertOnce keeps updates from alerting again.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                String name = context.getString(R.string.channel_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(GuaNotification.CHANNEL_ID, name, importance);

                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) notificationManager.createNotificationChannel(mChannel);
            }

            // When progress equals progressMax, the bar is removed and the notification becomes
            // auto-cancel. For example, 40 of 100 shows a 40/100 bar, while 100 of 100 shows no
            // bar.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GuaNotification.CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(new long[0])
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(progress == progressMax)
                    .setSmallIcon(smallIcon)
                    .setProgress(progress != progressMax ? progress : 0, progressMax == progress ? 0 : progressMax, indeterminate);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // A SecurityException from notify, such as when the notification permission is
            // missing, drops the notification silently.
            try {
                manager.notify(notificationId, builder.build());
            } catch (SecurityException e) {
                // ignora falha ao notificar
            }
        }
    }
}
