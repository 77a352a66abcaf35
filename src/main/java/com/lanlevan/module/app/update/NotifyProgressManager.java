/*
 * Drives one download notification under a fixed id. The constructor builds a single builder, on
 * Android 8.0 and later through a low-importance channel named after the app. show starts an
 * ongoing bar at 0, setProgress moves it, and the download ends either by removing the
 * notification or by showing a failure text. Every call changes the same builder, so each notify
 * posts the notification again with all the settings made so far.
 */
package com.lanlevan.module.app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lanlevan.module.R;
import com.lanlevan.module.app.DTBaseApplication;

/**
 * The notification that shows the download of a new app version.
 */
public class NotifyProgressManager {

    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "app_update";
    private final Context context;
    private final NotificationManager notificationManager;
    private final Notification.Builder builder;

    public NotifyProgressManager() {
        context = DTBaseApplication.getAppContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification must belong to a channel, and creating a channel that
        // already exists keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    DTBaseApplication.getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(DTBaseApplication.getAppName());
    }

    public void show() {
        builder.setProgress(100, 0, false).setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void setProgress(int progress) {
        // progress is a percentage of the maximum of 100, e.g. 42 gives a bar 42% full and the
        // text 42%.
        builder.setProgress(100, progress, false).setContentText(progress + "%");
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void downLoadSuccess() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public void downLoadFailure(String msg) {
        // A maximum of 0 removes the bar, and clearing ongoing lets the user swipe the
        // notification away. A null msg falls back to the app's failure string.
        builder.setProgress(0, 0, false).setOngoing(false).setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(msg != null ? msg : context.getString(R.string.public_app_file_update_failed));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
