package com.google.android.vending.licensing;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Play licence server that hands out expansion-file downloads (not served): it always refuses.
public class ExpansionLicense {

    /** Each request, as "package versionCode". */
    public static final List<String> asked = new ArrayList<String>();

    /** The URL of the package's main expansion file for that version, or null when refused. */
    public static String check(String packageName, int versionCode) {
        asked.add(packageName + " " + versionCode);
        return null;
    }
}
