/*
 * Holds SDK-wide state in static fields. These are the single GlinkSdk instance built by init
 * (application context, configuration, Volley request queue), the window-mode flag, and the
 * full-screen custom view currently shown. getContext, getRequestQueue, getString, isLandscape and
 * hasPermission read the instance and so need init to have run first. getConfigure and the URL
 * getters fall back to defaults instead. showCustomView and hideCustomView share customView and
 * customViewCallback, so at most one custom view is attached at a time.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;

/**
 * SDK 전역 상태: 설정, 요청 큐, 표시 방식.
 */
public class GlinkSdk {
    /**
     * 이 시스템 속성이 있으면 GlinkConfigure의 호스트 대신 이 주소(예: http://localhost:8080)로 요청한다.
     */
    public static final String SERVER_URL_PROPERTY = "glink.server.url";

    private static GlinkSdk instance;
    static boolean windowMode;
    private static View customView;
    private static WebChromeClient.CustomViewCallback customViewCallback;

    public final int cafeId;
    private final GlinkConfigure configure;
    private final Context context;
    private final RequestQueue requestQueue;

    private GlinkSdk(Context context, GlinkConfigure configure) {
        // Keeps the application context so the instance does not hold on to the activity passed to
        // init.
        this.context = context.getApplicationContext();
        this.configure = configure;
        this.cafeId = configure.cafeId;
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    static void init(Context context, GlinkConfigure configure) {
        // Stops the old queue's dispatchers before its instance is replaced, so two queues do not
        // keep running.
        if (instance != null) {
            instance.requestQueue.stop();
        }
        instance = new GlinkSdk(context, configure);
    }

    public static GlinkSdk getInstance() {
        return instance;
    }

    public static GlinkConfigure getConfigure() {
        // Before init, returns GlinkConfigure.defaults() instead of failing.
        return instance == null ? GlinkConfigure.defaults() : instance.configure;
    }

    public static Context getContext() {
        return instance.context;
    }

    public static RequestQueue getRequestQueue() {
        return instance.requestQueue;
    }

    public static String getApiUrl() {
        // When the property is unset, the configured openApiUrl is used; Requests reads this once
        // for each request it builds.
        return System.getProperty(SERVER_URL_PROPERTY, getConfigure().urls.openApiUrl);
    }

    public static String getCafeUrl() {
        // Same override as getApiUrl, applied to the cafe URL that article page requests use.
        return System.getProperty(SERVER_URL_PROPERTY, getConfigure().urls.cafeUrl);
    }

    public static String getString(int id, Object... args) {
        return instance.context.getString(id, args);
    }

    /**
     * 카페 화면의 fragment manager. 다이얼로그 방식이면 RootFragment의 child manager이고 열려 있지 않으면 null.
     */
    public static FragmentManager getFragmentManager(Activity activity) {
        // In window mode the cafe fragments live in the activity's own manager; in dialog mode
        // they live under the root fragment.
        if (isWindowMode()) {
            return activity.getFragmentManager();
        }
        Fragment root = activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG);
        return root == null ? null : root.getChildFragmentManager();
    }

    public static boolean isWindowMode() {
        return windowMode;
    }

    public static boolean isLandscape() {
        return instance.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getArticleOption() {
        return isLandscape() ? "landscape" : "portrait";
    }

    public static void showCustomView(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
        // Any earlier custom view is removed first and its callback is told it was hidden.
        hideCustomView(activity);
        ViewGroup container;
        if (isWindowMode()) {
            // In window mode the view covers the activity's whole decor view; in dialog mode it
            // goes into the dialog's decor view, so the dialog has to be showing.
            container = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            DialogFragment root = (DialogFragment) activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG);
            container = (ViewGroup) root.getDialog().getWindow().getDecorView();
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customView = view;
        customViewCallback = callback;
    }

    public static void hideCustomView(Activity activity) {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        // The field is cleared before the callback runs, so a hideCustomView call made from inside
        // the callback returns early.
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    public static boolean isPermissionGranted(Activity activity, String permission) {
        // checkSelfPermission needs API 23 or later.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String permission) {
        return instance.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void initDisplaySize(Activity activity) {
        Point size = new Point();
        // getRealSize includes the system bars, so the result is the full physical display in the
        // current orientation.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        DisplayUtil.displaySize = size;
    }

    /**
     * 카페가 닫힐 때 bus로 알린다.
     */
    public static class CafeEvent {
    }
}
