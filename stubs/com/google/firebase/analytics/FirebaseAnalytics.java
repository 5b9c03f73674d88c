package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase analytics (not served): keeps each event it is sent.
public class FirebaseAnalytics {

    /** Each event, as {name, params}. */
    public static final List<Object[]> events = new ArrayList<Object[]>();

    public static void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
    }
}
