package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the AppsFlyer SDK (not served): keeps each event it is sent.
public class AppsFlyerLib {

    /** Each event, as {name, values}. */
    public static final List<Object[]> events = new ArrayList<Object[]>();

    public static void trackEvent(Context context, String name, Map<String, Object> values) {
        events.add(new Object[]{name, values});
    }
}
