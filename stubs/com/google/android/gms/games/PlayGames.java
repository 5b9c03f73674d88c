package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Google Play games services (not served): signs in with the device's Google account and keeps each call it is sent.
public class PlayGames {

    public static Account account;
    public static final List<String> calls = new ArrayList<String>();

    /** Signs in with the device's first Google account; null when it has none. */
    public static Account signIn(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        account = accounts.length > 0 ? accounts[0] : null;
        return account;
    }

    public static void signOut() {
        account = null;
    }

    /** Keeps a call (achievement, score, a shown screen) of the signed-in player. */
    public static void send(String call) {
        calls.add(account.name + " " + call);
    }
}
