/*
 * Robolectric tests that drive UnityPlayerActivity the way the Unity side calls it, then read back
 * what the activity passed on. Messages to Unity are read from UnityPlayer.sentMessages, analytics
 * events from the AppsFlyerLib and FirebaseAnalytics lists, and started activities, services,
 * alarms, notifications, toasts and permission requests from Robolectric shadows. Those lists and
 * the sign-in state of PlayGames and Facebook are static, so setUp resets them and names the Unity
 * object before it builds a fresh activity. tearDown empties the name again. Tests seed accounts
 * and installed packages through shadow services, so sign-in and installed-app checks can go
 * either way.
 */
package com.velmedex.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.Albedor.MagicSchool.push_service;
import com.android.vending.billing.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.Facebook;
import com.google.android.gms.gcm.GcmRegistration;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The game host as Unity drives it through UnityPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * The controller is kept so that tests can drive the lifecycle later (pause, resume, stop,
     * destroy), not only the initial setup.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // These resets come before the activity is built, because building it can already send
        // messages or read sign-in state.
        UnityPlayer.sentMessages.clear();
        JavaToUnity.unityObjectName = "Game";
        PlayGames.signOut();
        Facebook.logOut();
        // setup() carries the activity through create, start and resume, so each test begins with
        // a running, visible activity.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // An empty name turns sending off, as JavaToUnityTest shows, so a later test can't
        // accidentally reach "Game".
        JavaToUnity.unityObjectName = "";
    }

    /** What reached Unity, as "method:message". */
    private static List<String> sent() {
        // The object name is dropped because it is "Game" for every message here, so
        // {"Game","sdk_init","1"} becomes "sdk_init:1".
        List<String> out = new ArrayList<String>();
        for (String[] m : UnityPlayer.sentMessages)
            out.add(m[1] + ":" + m[2]);
        return out;
    }

    /**
     * The account type decides which sign-in succeeds: "com.google" for the Play Games login and
     * "com.facebook.auth.login" for facebook_login.
     */
    private void addAccount(String name, String type) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, type));
    }

    private void install(String packageName) {
        // A package added this way counts as installed for the checks on the Facebook app, the
        // Play Store and Play services.
        shadowOf(activity.getPackageManager()).addPackage(packageName);
    }

    @Test
    public void startRunsPlayerFullScreenAndPassesItEvents() {
        UnityPlayer player = activity.mUnityPlayer;
        // After start, the player view holds window focus and the window is full screen.
        assertSame(player, activity.getWindow().getCurrentFocus());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Lifecycle calls and configuration and focus changes reach the player, which records each
        // one in a field.
        controller.pause();
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
        Configuration config = new Configuration();
        activity.onConfigurationChanged(config);
        assertSame(config, player.configuration);
        activity.onWindowFocusChanged(false);
        assertFalse(player.windowFocused);

        // The back key, an ACTION_MULTIPLE text event and a touch all go to the player, in order,
        // so back is not consumed by the activity. The touch appears twice because it is passed
        // through both onTouchEvent and onGenericMotionEvent.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent text = new KeyEvent(0, "abc", 0, 0);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(text);
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);
        assertEquals(Arrays.asList(back, text, touch, touch), player.injectedEvents);
        // Only the full run through destroy makes the player quit.
        controller.pause().stop().destroy();
        assertTrue(player.quit);
    }

    @Test
    public void backWithoutPlayerShowsExitTipAndRearmsAfterTwoSeconds() {
        // With no player, onKeyDown handles back itself: it returns false and shows the exit_tips
        // toast.
        activity.mUnityPlayer = null;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        // Clearing the toast first makes the second assertion prove that a new toast appeared.
        // Advancing the main looper by two seconds runs the delayed re-arm.
        ShadowToast.reset();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // a later press is a first press again (a second press within two seconds would exit)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localNotificationIsShownThroughPushServiceWhenDueAndCleared() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The third argument is a delay in seconds: 60 gives an alarm about 60000 ms ahead. The
        // 1000 ms tolerance covers the clock moving between the call and the check.
        activity.add_notify(7, "Energy full", 60, android.R.drawable.star_on);
        activity.add_notify(8, "Gift", 30, android.R.drawable.star_on);
        // Index 1 is taken to be the 60-second alarm for id 7, with the 30-second alarm for id 8
        // ahead of it. The trigger-time check confirms this.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(1);
        assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 1000);

        // Firing the alarm starts push_service. Running that service with the same intent posts
        // notification 7 with the text and icon passed to add_notify.
        alarms.fireAlarm(alarm);
        Intent due = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(push_service.class, due).create().startCommand(0, 1);
        Notification shown = shadowOf(nm).getNotification(7);
        assertEquals("Energy full", shadowOf(shown).getContentText());
        assertEquals(android.R.drawable.star_on, shown.getSmallIcon().getResId());

        // clear_notify(7) removes the shown notification and leaves one alarm. reset_notify then
        // leaves no alarm at all.
        activity.clear_notify(7);
        assertNull(shadowOf(nm).getNotification(7));
        assertEquals(1, alarms.getScheduledAlarms().size());
        activity.reset_notify();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void restartStartsLauncherInFreshTaskAndEndsThisOne() {
        activity.RestartApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Only these two flags are compared, so other flags on the intent don't fail the test.
        // Together they start the launcher in a new, emptied task, while this activity finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameEventsReachAnalyticsAndJoiningAsksForPermissions() {
        // The event lists are static, so they are cleared here to keep events from earlier tests
        // out of the results.
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        activity.onCreateRole();
        activity.onTutorialComplete();
        activity.onLevelup(5);
        activity.consumeLog("o1", "gem_100");
        activity.appsflyer_log("open_shop");
        activity.firebase_log("boss", "{\"id\":3,\"win\":true}");
        activity.onJoinGame();

        // Each game event goes to both services. appsflyer_log goes only to AppsFlyerLib and
        // firebase_log only to FirebaseAnalytics, so each list ends with six entries. consumeLog
        // sends an empty price with the product and order ids.
        List<String> flyer = new ArrayList<String>(), firebase = new ArrayList<String>();
        for (Object[] e : AppsFlyerLib.events)
            flyer.add(e[0] + " " + e[1]);
        for (Object[] e : FirebaseAnalytics.events)
            firebase.add((String) e[0]);
        assertEquals(Arrays.asList("create_role {}", "tutorial_complete {}", "level_up {level=5}",
                "purchase {price=, product_id=gem_100, order_id=o1}", "open_shop {}", "join_game {}"), flyer);
        assertEquals(Arrays.asList("create_role", "tutorial_complete", "level_up", "purchase", "boss", "join_game"),
                firebase);
        // firebase_log parses its JSON into a Bundle of strings, so 3 and true come back as "3"
        // and "true". Index 4 is the "boss" event.
        Bundle boss = (Bundle) FirebaseAnalytics.events.get(4)[1];
        assertEquals("3 true", boss.getString("id") + " " + boss.getString("win"));
        // onJoinGame also asks for READ_PHONE_STATE.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(permission.READ_PHONE_STATE));
    }

    @Test
    public void unityDataPathIsSavedAndUuidStaysTheSame() {
        // The path is stored in the default shared preferences under "UnityDataPathKey".
        activity.initUnityDataPath("/data/unity");
        assertEquals("/data/unity",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("UnityDataPathKey", null));
        // The id carries an "android_" prefix and is the same on the second call.
        String uuid = activity.getUUID();
        assertTrue(uuid.startsWith("android_"));
        assertEquals(uuid, activity.getUUID());
    }

    @Test
    public void facebookPageOpensInItsAppWhenInstalledElseInBrowser_andMarketOpens() {
        // Without the Facebook app installed, the page URL is opened as given. After it is
        // installed, the page-id URI built from the second argument is opened instead.
        activity.OpenFacebookIntent("https://facebook.com/velmedex", "123");
        assertEquals("https://facebook.com/velmedex", shadowOf(activity).getNextStartedActivity().getDataString());
        install("com.facebook.katana");
        activity.OpenFacebookIntent("https://facebook.com/velmedex", "123");
        assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());
        // OpenMarket opens the store's details page for this app's package.
        activity.OpenMarket();
        assertEquals("market://details?id=com.velmedex.ml", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void purchaseIsUnpaidUntilPaid_thenOwnedUntilConsumed() throws Exception {
        // Billing init reports sdk_init:0 while the Play Store is missing, and sdk_init:1 once it
        // is installed.
        activity.init_Iab();
        install("com.android.vending");
        BillingClient.prices.put("gem_100", "$0.99");
        activity.init_Iab();
        activity.add_sku("gem_100", "inapp");
        activity.add_sku("gem_999", "inapp");
        // A SKU with no listed price gives an empty string, hence the trailing space in the
        // expected "$0.99 ".
        assertEquals("$0.99 ", activity.getSkuPriceStr("gem_100") + " " + activity.getSkuPriceStr("gem_999"));
        // Before BillingClient.pay() the purchase fails with an empty message. After it, the
        // second purchase succeeds, and its order carries "role-1" as developerPayload.
        activity.purchase("gem_100", "role-1");
        BillingClient.pay();
        activity.purchase("gem_100", "role-1");
        // check_order resends the still-unconsumed purchase as faild_orders, with exactly the same
        // encoded envelope as the purchase message.
        activity.check_order();

        List<String> sent = sent();
        assertEquals(Arrays.asList("sdk_init:0", "sdk_init:1", "purchase_faild:"), sent.subList(0, 3));
        JSONObject bought = new JSONObject(URLDecoder.decode(UnityPlayer.sentMessages.get(3)[2], "UTF-8"));
        JSONObject order = new JSONObject(bought.getString("orijson"));
        assertEquals("gem_100 role-1", order.getString("productId") + " " + order.getString("developerPayload"));
        assertEquals("faild_orders", UnityPlayer.sentMessages.get(4)[1]);
        assertEquals(UnityPlayer.sentMessages.get(3)[2], UnityPlayer.sentMessages.get(4)[2]);

        // Once the order is consumed, check_order finds nothing to report.
        activity.consume(order.toString());
        UnityPlayer.sentMessages.clear();
        activity.check_order();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void pushTokenIsStoredAtStartAndSubscribedToTheServerTopic() {
        // The token comes from GcmRegistration. init subscribes it to the topic named after the
        // server id, recorded as "token /topics/1001".
        String token = activity.get_gcm_token();
        assertEquals(GcmRegistration.getToken(), token);
        activity.init("1001");
        assertTrue(GcmRegistration.subscriptions.contains(token + " /topics/1001"));
    }

    @Test
    public void playGamesSignInReportsTheAccountAndGatesCalls() throws Exception {
        // With no Google account, login fails and sends login_callback:0, and game calls return
        // false.
        activity.login();
        assertFalse(activity.achievementsUnlock("a1"));
        addAccount("player@example.com", "com.google");
        activity.login();
        assertEquals(1, activity.isLogin());
        assertEquals("player@example.com", activity.getAccountId());
        PlayGames.calls.clear();
        // Each of the six calls returns true while signed in and records one PlayGames call. Index
        // 3 is the submitScore call, recorded with the account name.
        assertTrue(activity.achievementsUnlock("a1") && activity.achievementsIncrement("a2", 3)
                && activity.achievementsShow() && activity.submitScore("lb", 100)
                && activity.leaderboardsShow("lb") && activity.showVideoOverlay());
        assertEquals(6, PlayGames.calls.size());
        assertEquals("player@example.com score lb 100", PlayGames.calls.get(3));
        // After logout, isLogin gives 0 and the account id is empty, so calls are refused again.
        activity.logout();
        assertEquals(0, activity.isLogin());
        assertEquals("", activity.getAccountId());
        assertFalse(activity.submitScore("lb", 100));

        assertEquals("login_callback:0", sent().get(0));
        // The successful login sends plain JSON, not URL-encoded, whose "name" is the account
        // name.
        assertEquals("player@example.com", new JSONObject(UnityPlayer.sentMessages.get(1)[2]).getString("name"));
    }

    @Test
    public void facebookResultsReachUnity() {
        // Sharing before login reports fb_share_callback:0. After login, sharing and inviting
        // report 1.
        activity.facebook_share("t", "d", "https://example.com", "img");
        addAccount("fan", "com.facebook.auth.login");
        activity.facebook_login();
        assertTrue(activity.facebook_is_login());
        activity.facebook_share("t", "d", "https://example.com", "img");
        activity.facebook_firends_invite("t", "d", "[\"42\"]");
        // The like check reports 0 until the page id from the facebook_page_id resource is in
        // likedPages, then 1. Logout sends no message, so the list ends there.
        activity.facebook_check_pagelike();
        Facebook.likedPages.add(activity.getString(R.string.facebook_page_id));
        activity.facebook_check_pagelike();
        activity.facebook_logout();
        assertFalse(activity.facebook_is_login());
        assertEquals(Arrays.asList("fb_share_callback:0", "fb_login_callback:1", "fb_share_callback:1",
                "fb_invit_callback:1", "fb_like_callback:0", "fb_like_callback:1"), sent());
    }

    /** Waits while the status starts with busy ("1," while running). */
    private String awaitDownload(String busy) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about 5 s). It returns the last status either way,
        // so a timeout shows up as a failed equality check. Statuses read "state,done,total".
        for (int i = 0; i < 500 && activity.GetDownLoadStatus().startsWith(busy); i++)
            Thread.sleep(10);
        return activity.GetDownLoadStatus();
    }

    @Test
    public void downloadRunsOneAtATimeInTheBackground_andFailureIsReported() throws Exception {
        // The pack.zip handler blocks on release, so the first download is still running when the
        // second start is tried.
        final byte[] body = new byte[20000];
        final CountDownLatch release = new CountDownLatch(1);
        // Port 0 on loopback gets a free port that only this machine can reach.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pack.zip", ex -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        final CountDownLatch second = new CountDownLatch(1);
        // The handler declares 2000 bytes but sends and flushes only 1000, then blocks on second,
        // so the download stays half done.
        server.createContext("/slow.zip", ex -> {
            ex.sendResponseHeaders(200, 2000);
            ex.getResponseBody().write(new byte[1000]);
            ex.getResponseBody().flush();
            try {
                second.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.getResponseBody().write(new byte[1000]);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File dir = activity.getFilesDir();
            // A start while another download runs returns 0 and leaves the running one alone.
            assertEquals(1, activity.StartDownLoad(base + "/pack.zip", dir.getPath(), "pack.zip"));
            assertEquals(0, activity.StartDownLoad(base + "/pack.zip", dir.getPath(), "other.zip"));
            release.countDown();
            assertEquals("2,20000,20000", awaitDownload("1,"));
            assertEquals(20000, new File(dir, "pack.zip").length());
            // ClearDownLoad resets the status to "0,0,0".
            activity.ClearDownLoad();
            assertEquals("0,0,0", activity.GetDownLoadStatus());

            // No context serves /missing.zip, so the server answers 404. The run ends in state 3
            // and leaves no file behind.
            assertEquals(1, activity.StartDownLoad(base + "/missing.zip", dir.getPath(), "missing.zip"));
            assertEquals("3,0,0", awaitDownload("1,"));
            assertFalse(new File(dir, "missing.zip").exists());

            // cleared halfway: the abandoned run writes and counts nothing more
            assertEquals(1, activity.StartDownLoad(base + "/slow.zip", dir.getPath(), "slow.zip"));
            // Waiting until the status moves past "1,0," means the first 1000 bytes have arrived.
            awaitDownload("1,0,"); // its first chunk is in
            // Threads named "download" are collected before the clear, so the abandoned run can be
            // joined after it is released.
            List<Thread> abandoned = new ArrayList<>();
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("download"))
                    abandoned.add(t);
            activity.ClearDownLoad();
            assertEquals(1, activity.StartDownLoad(base + "/pack.zip", dir.getPath(), "pack.zip"));
            assertEquals("2,20000,20000", awaitDownload("1,"));
            // Releasing and joining the abandoned run changes neither the new run's status nor
            // slow.zip, which keeps only its first 1000 bytes.
            second.countDown();
            for (Thread t : abandoned)
                t.join(5000);
            assertEquals("2,20000,20000", activity.GetDownLoadStatus());
            assertEquals(1000, new File(dir, "slow.zip").length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void expansionFileIsDoneWhenPresentElseTheLicenceRefuses() throws Exception {
        // The external directory is registered so that the OBB directory can be created.
        ShadowEnvironment.addExternalDir("sdcard");
        // With no expansion file, StartDownLoadObb returns 0 and the status is "4,0,0".
        assertEquals(0, activity.StartDownLoadObb());
        assertEquals("4,0,0", activity.GetObbDownLoadStatus());
        activity.getObbDir().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(activity.getObbDir(), "main.1.com.velmedex.ml.obb"))) {
            out.write(new byte[5]);
        }
        // A present file counts as done, with its 5-byte size as both counts.
        assertEquals(1, activity.StartDownLoadObb());
        assertEquals("2,5,5", activity.GetObbDownLoadStatus());
    }

    @Test
    public void loginPermissionsStartLoginWhenGrantedAndReportFailureWhenDenied() {
        addAccount("player@example.com", "com.google");
        // Type 1 requests the login permissions. An all-zero result array means every permission
        // was granted (PERMISSION_GRANTED is 0), so login runs and succeeds with the seeded Google
        // account.
        activity.request_permission_with_type(1);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(1, activity.isLogin());

        activity.logout();
        UnityPlayer.sentMessages.clear();
        activity.request_permission_with_type(1);
        // When the permissions are denied, no login happens and only login_callback:0 is sent.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(0, activity.isLogin());
        assertEquals(Arrays.asList("login_callback:0"), sent());

        // nothing missing: granted at once
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.request_permission_with_type(1);
        assertEquals(1, activity.isLogin());
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        // checkPlayServices is true only after the Play services package is installed.
        assertFalse(activity.checkPlayServices());
        install("com.google.android.gms");
        assertTrue(activity.checkPlayServices());

        // get_imei is empty until READ_PHONE_STATE is granted, then returns the telephony device
        // id.
        assertEquals("", activity.get_imei());
        shadowOf(activity.getApplication()).grantPermissions(permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", activity.get_imei());

        // The Android id is read from Settings.Secure and the serial from Build.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", activity.get_android_id());
        // The ad id has 36 characters, the length of a UUID string, and stays the same on the
        // second call.
        String adId = activity.get_ad_id();
        assertEquals(36, adId.length());
        assertEquals(adId, activity.get_ad_id());
        ShadowBuild.setSerial("SN42");
        assertEquals("SN42", activity.get_serial());
    }

    @Test
    public void nothingReachesUnityBeforeTheObjectIsNamed() {
        // With an empty object name, calls that otherwise report to Unity send nothing, whether
        // they succeed or fail.
        JavaToUnity.unityObjectName = "";
        activity.login();
        activity.init_Iab();
        activity.purchase("gem_100", "role-1");
        activity.facebook_login();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
