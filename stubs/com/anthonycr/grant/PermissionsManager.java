/*
 * Queues the action and requests the manifest's ungranted permissions with request code 1, or
 * calls onGranted at once when none are ungranted; notifyPermissionsChange gives each queued
 * action onDenied for its first refused permission or onGranted, then clears the queue.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

// Replacement for the grant library (not served): asks for the manifest's permissions not yet granted and reports the result.
public class PermissionsManager {

    private static final PermissionsManager instance = new PermissionsManager();
    private final List<PermissionsResultAction> pending = new ArrayList<PermissionsResultAction>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<String>();
        try {
            String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String p : requested == null ? new String[0] : requested) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                    missing.add(p);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
    }

    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        // empty arrays: the request was cancelled (or another was running); wait for a real answer
        if (permissions.length == 0)
            return;
        for (PermissionsResultAction action : new ArrayList<PermissionsResultAction>(pending)) {
            boolean granted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    action.onDenied(permissions[i]);
                    break;
                }
            }
            if (granted)
                action.onGranted();
        }
        pending.clear();
    }
}
