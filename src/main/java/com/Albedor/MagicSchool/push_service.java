/*
 * Shows the app's notifications, either through the static shownotify methods or when this service
 * is started with an intent carrying the notify extras. onStartCommand reads the id, text and icon
 * extras, passes them to the five-argument shownotify, and then stops for that start id. On
 * Android O and later, each call creates the notification channel before building the
 * notification, because a builder tied to a channel id needs that channel to exist.
 */
package com.Albedor.MagicSchool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.velmedex.ml.R;

/**
 * 推送服务：把推送消息显示为通知。
 */
public class push_service extends Service {

    /**
     * Action of the implicit intent that getIntent returns.
     */
    public static final String ACTION = "com.Albedor.MagicSchool.push_service";
    private static final String CHANNEL_ID = "push";
    /** Extras of a due local notification (GameMiscSingleton.add_notify). */
    public static final String EXTRA_ID = "notify_id", EXTRA_TEXT = "notify_text", EXTRA_ICON = "notify_icon";

    /**
     * Shows the message under notifyId; public messages are visible on the lock screen, others
     * private.
     */
    public static void shownotify(Context context, String message, int notifyId, boolean isPublic) {
        // Uses the app icon as the small icon when the caller gives none.
        shownotify(context, message, notifyId, isPublic, R.drawable.app_icon);
    }

    public static void shownotify(Context context, String message, int notifyId, boolean isPublic, int smallIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every notification; creating a channel whose id already exists keeps
            // that single channel and does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // notifyId doubles as the PendingIntent request code, so each id gets its own tap intent,
        // and FLAG_UPDATE_CURRENT refreshes the intent of an earlier notification with the same
        // id; Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE here.
        builder.setSmallIcon(smallIcon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notifyId,
                        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(isPublic ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE);
        // A second notify with the same notifyId replaces the notification already shown under
        // that id.
        manager.notify(notifyId, builder.build());
    }

    /**
     * The caller sets the package, which makes this implicit intent start this service.
     */
    public static Intent getIntent() {
        return new Intent(ACTION);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without EXTRA_ID, shows nothing, but the service still stops
        // below; notifications shown this way are always private, and a missing text extra gives
        // null content text.
        if (intent != null && intent.hasExtra(EXTRA_ID))
            shownotify(this, intent.getStringExtra(EXTRA_TEXT), intent.getIntExtra(EXTRA_ID, 0), false,
                    intent.getIntExtra(EXTRA_ICON, R.drawable.app_icon));
        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one.
        stopSelf(startId);
        // The system will not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
