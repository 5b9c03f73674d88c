package com.jalnelin.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.Albedor.MagicSchool.push_service;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Service used for receiving GCM messages. When a message is received this service will log it
 * and show it as a notification.
 */

public class FragonGcmListenerService extends GcmListenerService {

    private static final String TAG = "FragonGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from Sender of the message; topic messages start with "/topics/" and are always shown.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet()
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Senders starting with "/topics/" are passed on as public.
        boolean isPublic = from.startsWith("/topics/");

        sendNotification(message, isPublic);
    }

    private void sendNotification(String message, boolean isPub) {
        // A missing or empty "message" key shows nothing and starts no service.
        if (message == null || message.isEmpty()) return;

        // Ids fall in 1000 to 10999, so separate messages usually get separate notifications,
        // though a repeated id replaces the earlier one.
        int notifyId = (int)(Math.random()*10000) + 1000;

        push_service.shownotify(this, message, notifyId, isPub);

        Intent message_service = push_service.getIntent();
        // Setting the package keeps the intent inside this app.
        message_service.setPackage(getPackageName());
        startService(message_service);
    }
}
