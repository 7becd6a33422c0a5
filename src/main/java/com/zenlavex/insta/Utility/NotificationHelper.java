package com.zenlavex.insta.Utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenlavex.insta.R;

/**
 * The notification that keeps the floating player running as a foreground service.
 */
public class NotificationHelper {
    /**
     * Changing this id makes a new channel; one already created keeps its user settings under the
     * old id.
     */
    private static final String CHANNEL_ID = "floating_player";

    public static Notification notificationForService(Context context) {
        // Notification channels exist from O onward; a notification without one is not shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists changes nothing but its name, so this runs on
            // every call. Low importance makes no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.floating_player), NotificationManager.IMPORTANCE_LOW));
        }
        // Before O the channel id is ignored.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_play)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.floating_player))
                .build();
    }
}
