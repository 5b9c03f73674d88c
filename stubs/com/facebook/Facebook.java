package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Stand-in for the Facebook SDK (not served): logs in with the device's Facebook account, keeps shares and invites; pages the user likes are kept in likedPages.
public class Facebook {

    public static Account user;
    public static final List<String> sent = new ArrayList<String>();
    public static final Set<String> likedPages = new HashSet<String>();

    /** Logs in with the device's Facebook account; null when it has none. */
    public static Account logIn(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.facebook.auth.login");
        user = accounts.length > 0 ? accounts[0] : null;
        return user;
    }

    public static void logOut() {
        user = null;
    }

    /** Keeps a share or invite of the logged-in user; false when logged out. */
    public static boolean send(String what) {
        if (user == null)
            return false;
        sent.add(user.name + " " + what);
        return true;
    }

    public static boolean likes(String pageId) {
        return user != null && likedPages.contains(pageId);
    }
}
