package com.google.android.gms.gcm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Stand-in for GCM's token source and topic subscription (not served): one random token per install; keeps each subscription.
public class GcmRegistration {

    private static String token;
    /** Each subscription, as "token topic". */
    public static final List<String> subscriptions = new ArrayList<String>();

    public static synchronized String getToken() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return token;
    }

    public static void subscribe(String token, String topic) {
        subscriptions.add(token + " " + topic);
    }
}
