package com.anthonycr.grant;

// Replacement for the grant library's result callback (library not served).
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
