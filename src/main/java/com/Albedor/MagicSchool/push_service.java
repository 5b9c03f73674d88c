package com.Albedor.MagicSchool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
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

    public static final String ACTION = "com.Albedor.MagicSchool.push_service";
    private static final String CHANNEL_ID = "push";

    /**
     * Shows the message under notifyId; public messages are visible on the lock screen, others
     * private.
     */
    public static void shownotify(Context context, String message, int notifyId, boolean isPublic) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setVisibility(isPublic ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE);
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
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
