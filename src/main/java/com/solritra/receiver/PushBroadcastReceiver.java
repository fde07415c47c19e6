/*
 * Shows a pushed message as a notification. A non-empty "message" extra becomes the text of a
 * notification titled with the app name, and tapping it opens MainActivity_. Missing or empty
 * messages are ignored. On API 26 and later the channel is created first, because notifications
 * need a channel there.
 */
package com.solritra.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solritra.R;
import com.solritra.view.activity.MainActivity_;

public class PushBroadcastReceiver extends BroadcastReceiver {

    /**
     * Used both to create the channel and to build the notification; the two must match for the
     * notification to appear on API 26 and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.solritra.push";
    private static final String NOTIFICATION_CHANNEL_NAME = "solriTra Push Channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if(!TextUtils.isEmpty(message)) {
            // The fixed request code 1 with FLAG_UPDATE_CURRENT makes every push reuse one
            // PendingIntent, updating its extras instead of creating another.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            context, 1, new Intent(context, MainActivity_.class), PendingIntent.FLAG_UPDATE_CURRENT
                    );
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
                        );
                // Runs on every message. For an id that already exists, the system keeps the
                // existing channel and does not reset its importance.
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The fixed id 0 makes each new push replace the previous notification instead of
            // stacking. BigTextStyle shows the full text when expanded, and auto-cancel removes
            // the notification once it is tapped.
            notificationManager.notify(0,
                    new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .build());
        }
    }
}
