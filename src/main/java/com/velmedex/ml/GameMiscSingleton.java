/*
 * Holds one process-wide instance that the game calls for platform services; setActivity has to
 * come first, because almost every method uses the stored activity as its context. Login, purchase
 * and Facebook results go back through JavaToUnity send calls, while status queries return strings
 * or numbers directly. Local notification ids are stored in private preferences so that
 * reset_notify can cancel all of them. Two Download objects fetch in the background and are polled
 * through status strings, and billing lives from Iab_init until onDestroy.
 */
package com.velmedex.ml;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Albedor.MagicSchool.push_service;
import com.android.vending.billing.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.Facebook;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmRegistration;
import com.google.android.gms.games.PlayGames;
import com.google.android.vending.licensing.ExpansionLicense;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The game's services behind UnityPlayerActivity: notifications, analytics, purchases, push,
 * Play games, Facebook, downloads and device info. Results go back to Unity through JavaToUnity.
 */
public class GameMiscSingleton {

    private static final String TAG = "GameMiscSingleton";
    /**
     * Preference file and key holding the set of scheduled local-notification ids, stored as
     * strings.
     */
    private static final String NOTIFY_PREFS = "local_notify";
    private static final String NOTIFY_IDS = "ids";

    /** Download states, the first field of the status strings. */
    public static final int STATE_IDLE = 0, STATE_RUNNING = 1, STATE_DONE = 2, STATE_FAILED = 3, STATE_REFUSED = 4;

    /**
     * Created with the class, so getInstance never returns null, but activity stays null until
     * setActivity is called.
     */
    private static final GameMiscSingleton instance = new GameMiscSingleton();

    private Activity activity;
    private String serverId;
    private BillingClient billing;
    /**
     * Prices cached by addSku and keyed by sku; getSkuPriceStr reads them for purchase logs.
     */
    private final Map<String, String> skuPrices = new HashMap<String, String>();
    /**
     * download serves StartDownLoad and obb serves the expansion file, so both can run at the same
     * time.
     */
    private final Download download = new Download();
    private final Download obb = new Download();

    public static GameMiscSingleton getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Stores this device's push token as GCM_TOKEN, which get_gcm_token reads. */
    public void init() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("GCM_TOKEN", GcmRegistration.getToken()).apply();
    }

    /** Subscribes the push token to the server's topic, whose messages are shown as public. */
    public void init(String server_id) {
        serverId = server_id;
        // The topic is the server id prefixed with "/topics/"; a server id of 12 gives
        // "/topics/12".
        GcmRegistration.subscribe(GcmRegistration.getToken(), "/topics/" + server_id);
    }

    // ---- local notifications, shown through push_service when due

    public void add_notify(int id, String title, int delay, int smallIcon) {
        // delay is in seconds: 30 sets the alarm 30000 ms from now, and RTC_WAKEUP wakes the
        // device when it is due.
        alarms().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L,
                notifyIntent(id, title, smallIcon));
        // The id is recorded so that reset_notify can cancel it later; scheduling the same id
        // twice keeps one entry.
        Set<String> ids = notifyIds();
        ids.add(String.valueOf(id));
        saveNotifyIds(ids);
    }

    public void clear_notify(int id) {
        // notifyIntent with the same id builds a matching PendingIntent, since extras are not
        // compared, so the alarm is cancelled along with any notification already shown.
        alarms().cancel(notifyIntent(id, null, 0));
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        Set<String> ids = notifyIds();
        ids.remove(String.valueOf(id));
        saveNotifyIds(ids);
    }

    public void reset_notify() {
        // notifyIds returns a copy, so clear_notify can rewrite the stored set while this loop
        // runs.
        for (String id : notifyIds())
            clear_notify(Integer.parseInt(id));
    }

    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent notifyIntent(int id, String title, int smallIcon) {
        Intent intent = push_service.getIntent().setPackage(activity.getPackageName())
                .putExtra(push_service.EXTRA_ID, id).putExtra(push_service.EXTRA_TEXT, title)
                .putExtra(push_service.EXTRA_ICON, smallIcon);
        // The id is used as the request code, which gives each notification its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is scheduled again.
        return PendingIntent.getService(activity, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Set<String> notifyIds() {
        // Copied into a new HashSet because the set returned by getStringSet must not be modified
        // in place.
        return new HashSet<String>(activity.getSharedPreferences(NOTIFY_PREFS, Context.MODE_PRIVATE)
                .getStringSet(NOTIFY_IDS, new HashSet<String>()));
    }

    private void saveNotifyIds(Set<String> ids) {
        activity.getSharedPreferences(NOTIFY_PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(NOTIFY_IDS, ids).apply();
    }

    /** Starts the launcher activity again in a fresh task and ends this one. */
    public void RestartApp() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK together with NEW_TASK removes the existing task's activities before the
        // launcher activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    // ---- analytics

    public void onCreateRole() {
        logEvent("create_role", new Bundle());
    }

    public void onJoinGame() {
        logEvent("join_game", new Bundle());
    }

    public void onTutorialComplete() {
        logEvent("tutorial_complete", new Bundle());
    }

    public void onLevelUp(int level) {
        Bundle params = new Bundle();
        params.putString("level", String.valueOf(level));
        logEvent("level_up", params);
    }

    public void consumeLog(String orderId, String productId) {
        Bundle params = new Bundle();
        params.putString("order_id", orderId);
        params.putString("product_id", productId);
        // The price is "" when addSku never cached one for this product.
        params.putString("price", getSkuPriceStr(productId));
        logEvent("purchase", params);
    }

    public void appsflyer_log(String name) {
        AppsFlyerLib.trackEvent(activity, name, new HashMap<String, Object>());
    }

    /** Logs a Firebase event whose parameters are the JSON object's fields. */
    public void firebase_event(String name, String json) {
        Bundle params = new Bundle();
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, obj.getString(key));
            }
        } catch (Exception e) {
            // Invalid JSON only logs a warning; the event is still logged with the fields copied
            // before the error.
            Log.w(TAG, "firebase_event " + name + ": " + e);
        }
        FirebaseAnalytics.logEvent(name, params);
    }

    /** Logs to both AppsFlyer and Firebase. */
    private void logEvent(String name, Bundle params) {
        Map<String, Object> values = new HashMap<String, Object>();
        // The same parameters are copied into a map for AppsFlyer, while the bundle itself goes to
        // Firebase.
        for (String key : params.keySet())
            values.put(key, params.get(key));
        AppsFlyerLib.trackEvent(activity, name, values);
        FirebaseAnalytics.logEvent(name, params);
    }

    // ---- purchases

    public void Iab_init() {
        billing = new BillingClient();
        // The result of starting the connection is passed straight to Unity as the init result.
        JavaToUnity.send_sdk_Init(activity, billing.startConnection(activity));
    }

    /** Asks the store for the product's price. */
    public void addSku(String sku, String type) {
        // Before Iab_init, or when the store returns no price, nothing is cached.
        String price = billing == null ? null : billing.getPrice(sku);
        if (price != null)
            skuPrices.put(sku, price);
    }

    public String getSkuPriceStr(String sku) {
        String price = skuPrices.get(sku);
        return price == null ? "" : price;
    }

    /** Buys skuId with cbs as the developer payload. */
    public void purchase(String skuId, String cbs) {
        // p stays null when billing is not set up or the purchase throws, and both cases end in
        // the failure callback.
        JSONObject p = null;
        try {
            p = billing == null ? null : billing.purchase(activity, skuId, cbs);
        } catch (Exception e) {
            Log.w(TAG, "purchase " + skuId + ": " + e);
        }
        if (p == null)
            JavaToUnity.send_purchase_faild();
        else
            JavaToUnity.send_purchase(p.toString(), "");
    }

    /** Consumes the purchase given as its JSON. */
    public void consume(String json) {
        try {
            // The JSON has to contain purchaseToken. Any failure, including a call before
            // Iab_init, is only logged, and nothing is sent back to Unity.
            billing.consume(new JSONObject(json).getString("purchaseToken"));
        } catch (Exception e) {
            Log.w(TAG, "consume: " + e);
        }
    }

    /** Sends each owned, unconsumed purchase. */
    public void check_order() {
        // Without billing nothing is sent; otherwise each purchase the store reports goes out as
        // its own message.
        if (billing == null)
            return;
        for (JSONObject p : billing.queryPurchases())
            JavaToUnity.send_faild_orders(p.toString(), "");
    }

    // ---- Play games

    public void google_play_login() {
        Account account = PlayGames.signIn(activity);
        if (account == null) {
            JavaToUnity.send_login(activity, JavaToUnity.str_Faild);
            return;
        }
        try {
            // The account name fills both fields, so an account "a" sends {"id":"a","name":"a"}.
            JavaToUnity.send_login(activity, new JSONObject().put("id", account.name)
                    .put("name", account.name).toString());
        } catch (Exception e) {
            JavaToUnity.send_login(activity, JavaToUnity.str_Faild);
        }
    }

    public void google_play_logout() {
        PlayGames.signOut();
    }

    public int google_play_isLogin() {
        // Returns 1 when an account is signed in and 0 otherwise.
        return PlayGames.account == null ? 0 : 1;
    }

    public String google_play_getAccountId() {
        return PlayGames.account == null ? "" : PlayGames.account.name;
    }

    public boolean achievementsUnlock(String achievement) {
        return playGames("unlock " + achievement);
    }

    public boolean achievementsIncrement(String achievement, int numSteps) {
        return playGames("increment " + achievement + " " + numSteps);
    }

    public boolean achievementsShow() {
        return playGames("show achievements");
    }

    public boolean submitScore(String leaderboard, int score) {
        return playGames("score " + leaderboard + " " + score);
    }

    public boolean leaderboardsShow(String leaderboard) {
        return playGames("show leaderboard " + leaderboard);
    }

    public boolean showVideoOverlay() {
        return playGames("show video overlay");
    }

    private boolean playGames(String call) {
        // Each Play games action returns false without a signed-in account; true only means the
        // call was sent.
        if (PlayGames.account == null)
            return false;
        PlayGames.send(call);
        return true;
    }

    // ---- Facebook

    public void login_facebook() {
        JavaToUnity.send_facebook_login(status(Facebook.logIn(activity) != null));
    }

    public void logout_facebook() {
        Facebook.logOut();
    }

    public void facebook_share(String title, String desc, String url, String img) {
        // The parameters are joined with single spaces into one command string.
        JavaToUnity.send_facebook_share(status(Facebook.send("share " + title + " " + desc + " " + url + " " + img)));
    }

    public void facebook_firends_invite(String title, String desc, String json) {
        JavaToUnity.send_facebook_invit(status(Facebook.send("invite " + title + " " + desc + " " + json)));
    }

    /** Whether the user likes the game's page. */
    public void facebook_like_page_check() {
        JavaToUnity.send_facebook_like(status(Facebook.likes(activity.getString(R.string.facebook_page_id))));
    }

    public boolean facebook_is_login() {
        return Facebook.user != null;
    }

    private static String status(boolean ok) {
        return ok ? JavaToUnity.str_Success : JavaToUnity.str_Faild;
    }

    // ---- downloads: status is "state,bytes,total"

    /** Downloads url into path/fileName in the background; 1 when it started, 0 when one is running. */
    public int StartDownLoad(String url, String path, String fileName) {
        // Returns 0 without touching the running download when one is already in progress.
        return download.start(url, new File(path, fileName)) ? 1 : 0;
    }

    public String GetDownLoadStatus() {
        return download.toString();
    }

    public void ClearDownLoad() {
        download.clear();
    }

    /** Done when this version's main expansion file is in the OBB folder, else asks the licence server for it. */
    public int StartDownLoadObb() {
        // version stays 0 if the lookup fails, which makes the expected file name
        // main.0.<package>.obb.
        int version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, "version: " + e);
        }
        // The expansion file is expected in the app's OBB folder; version 7 looks for
        // main.7.<package>.obb.
        File file = new File(activity.getObbDir(), "main." + version + "." + activity.getPackageName() + ".obb");
        if (file.exists()) {
            // An existing file is reported as done, with its length as both bytes and total.
            obb.set(STATE_DONE, file.length());
            return 1;
        }
        String url = ExpansionLicense.check(activity.getPackageName(), version);
        if (url == null) {
            // No url from the licence check is reported as refused, and nothing is downloaded.
            obb.set(STATE_REFUSED, 0);
            return 0;
        }
        return obb.start(url, file) ? 1 : 0;
    }

    public String GetObbDownLoadStatus() {
        return obb.toString();
    }

    /** One download at a time on its own thread; clear() abandons it. */
    private static class Download implements Runnable {
        /**
         * Status is read from other threads while the download thread writes it, so these fields
         * are volatile.
         */
        volatile int state = STATE_IDLE;
        volatile long bytes, total;
        /**
         * Marks the current run: run() compares it with its own thread to learn whether it was
         * abandoned or replaced.
         */
        private volatile Thread thread;
        private String url;
        private File file;

        synchronized boolean start(String url, File file) {
            // Only a running download blocks a new start; a finished, failed or cleared one is
            // replaced.
            if (state == STATE_RUNNING)
                return false;
            this.url = url;
            this.file = file;
            set(STATE_RUNNING, 0);
            thread = new Thread(this, "download");
            thread.start();
            return true;
        }

        synchronized void set(int state, long size) {
            this.state = state;
            // bytes and total both become size: 0 when starting or clearing, or the file length
            // for an existing OBB.
            bytes = total = size;
        }

        synchronized void clear() {
            // Setting thread to null makes the old run stop after its current read and leave state
            // unchanged.
            thread = null;
            set(STATE_IDLE, 0);
        }

        public void run() {
            Thread me = Thread.currentThread();
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // Any response other than 200 counts as a failure, and the file is deleted.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + c.getResponseCode());
                // getContentLength returns -1 when the server sends no length, so total can be -1.
                total = c.getContentLength();
                file.getParentFile().mkdirs();
                InputStream in = c.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                // Stops at end of stream or as soon as clear() or a new start has replaced the
                // thread; bytes grows after each write.
                for (int n; (n = in.read(buf)) > 0 && thread == me; bytes += n)
                    out.write(buf, 0, n);
                out.close();
                in.close();
                // An abandoned run leaves state alone so that it does not overwrite the state set
                // by a later start or clear.
                if (thread == me)
                    state = STATE_DONE;
            } catch (Exception e) {
                Log.w(TAG, "download " + url + ": " + e);
                // Any partial file is deleted on error.
                file.delete();
                if (thread == me)
                    state = STATE_FAILED;
            }
        }

        @Override
        public String toString() {
            // While running this gives, for example, "1,4096,10240": state, bytes so far and
            // total.
            return state + "," + bytes + "," + total;
        }
    }

    // ---- device

    public boolean checkPlayServices() {
        return GoogleApiAvailability.isAvailable(activity);
    }

    /** The IMEI, "" when there is none or it is not permitted. */
    public String getImei() {
        try {
            String imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A missing device id becomes "" instead of null.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAdId() {
        return AdvertisingIdClient.getId(activity);
    }

    /** The serial number, "" when it is not permitted. */
    public String getSerial() {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return "";
        }
    }

    // ---- lifecycle

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Closes the billing connection. */
    public void onDestroy() {
        if (billing != null)
            billing.endConnection();
        // After endConnection billing is set to null, so addSku, purchase and check_order see no
        // billing until Iab_init runs again.
        billing = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
