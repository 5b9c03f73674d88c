package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

// Stand-in for Google Play services' availability check (not served): available when the Play services app is installed.
public class GoogleApiAvailability {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAvailable(Context context) {
        return isInstalled(context, "com.google.android.gms");
    }
}
