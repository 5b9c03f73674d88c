/*
 * Lets the game open and close the cafe screen on its activity. init checks that the required
 * libraries can be loaded and then builds the GlinkSdk state. The window-mode flag decides whether
 * open adds the cafe as a view inside the activity content or shows it as a dialog fragment.
 * isStarted and stop read that same flag, so it must not change while the cafe is open. Join and
 * vote listeners live in static fields that JoinNotifier reads.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.TouchUtils;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.write.WriteArticleFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.BusProvider;
import com.naver.glink.android.sdk.util.CafePreferences;
import com.naver.glink.android.sdk.util.GlinkLibNotFoundException;

/**
 * 게임이 카페를 여닫는 진입점.
 */
public class Glink {
    /**
     * Each row pairs a short name, used in the exception, with a class that has to load.
     */
    private static final String[][] REQUIRED_LIBS = {
            {"volley", "com.android.volley.toolbox.Volley"},
            {"glide", "com.bumptech.glide.Glide"},
            {"otto", "com.squareup.otto.Bus"}};

    static OnJoinedListener joinedListener;
    static OnVotedListener votedListener;
    /**
     * Blocks re-entry into stop, for example when a CafeEvent subscriber calls stop while stop is
     * already running.
     */
    private static boolean stopping;

    public interface OnLoggedInListener {
        void onLoggedIn(boolean loggedIn);
    }

    public interface OnJoinedListener {
        void onJoined();
    }

    public interface OnVotedListener {
        void onVoted(int articleId);
    }

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        // Stops at the first class that cannot load; without Glide, for example, the exception
        // names "glide" and GlinkSdk is never initialized.
        for (String[] lib : REQUIRED_LIBS) {
            try {
                Class.forName(lib[1]);
            } catch (ClassNotFoundException e) {
                throw new GlinkLibNotFoundException(lib[0]);
            }
        }
        // The build phase is always REAL and the fourth value is empty; calling init again
        // replaces the earlier SDK state.
        GlinkSdk.init(context, new GlinkConfigure(GlinkConfigure.BuildPhase.REAL, clientId, clientSecret, "", cafeId));
    }

    /**
     * true: 게임 화면 위 뷰(window), false: 다이얼로그.
     */
    public static void setWindowMode(boolean windowMode) {
        GlinkSdk.windowMode = windowMode;
    }

    public static void setGameUser(Context context, String userId, String fieldName) {
        CafePreferences.saveGameUser(context, new CafePreferences.GameUser(userId, fieldName));
    }

    public static void setOnJoinedListener(OnJoinedListener listener) {
        joinedListener = listener;
    }

    public static void setOnVotedListener(OnVotedListener listener) {
        votedListener = listener;
    }

    public static void start(Activity activity) {
        open(activity, null);
    }

    /**
     * 게임이 준 글(텍스트, 이미지, 동영상)로 글쓰기 화면을 연다.
     */
    public static void startWrite(Activity activity, WritingArticle article) {
        open(activity, article);
    }

    private static void open(Activity activity, WritingArticle article) {
        // If the cafe is already open, start does nothing and startWrite only pushes a write
        // screen onto the open cafe.
        if (isStarted(activity)) {
            if (article != null) {
                BackStackHelper.pushWriteFragment(activity, WriteArticleFragment.newInstance(article));
            }
            return;
        }
        TabManager tabs = TabManager.newInstance(article);
        if (GlinkSdk.isWindowMode()) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // The view is inflated with attachToRoot false and then added to the content; its
            // glink_root id is what isStarted and stop look up.
            content.addView(LayoutInflater.from(activity).inflate(R.layout.glink_root, content, false));
            TouchUtils.setTransparent(activity, false);
            BackStackHelper.attachRootFragment(activity, tabs, activity.getFragmentManager());
        } else {
            RootFragment.newInstance(tabs).show(activity.getFragmentManager(), BackStackHelper.ROOT_FRAGMENT_TAG);
        }
        // Flushes the attach or show transaction right away, so the fragments exist before the
        // cafe data starts loading.
        activity.getFragmentManager().executePendingTransactions();
        CafeResponseLoader.load(activity);
    }

    public static void stop(Activity activity) {
        // Does nothing when a stop is already running, when the activity is null, or when the cafe
        // is not open.
        if (stopping || activity == null || !isStarted(activity)) {
            return;
        }
        stopping = true;
        try {
            // Subscribers hear that the cafe is closing before its screens are torn down.
            BusProvider.getBus().post(new GlinkSdk.CafeEvent());
            BackStackHelper.popToRoot(GlinkSdk.getFragmentManager(activity));
            if (GlinkSdk.isWindowMode()) {
                View root = activity.findViewById(R.id.glink_root);
                ((ViewGroup) root.getParent()).removeView(root);
            } else {
                ((DialogFragment) activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG)).dismissAllowingStateLoss();
            }
        } finally {
            // Resets the flag even if the teardown throws, so later stop calls are not ignored.
            stopping = false;
        }
    }

    public static boolean isStarted(Activity activity) {
        if (GlinkSdk.isWindowMode()) {
            // Window mode checks for the inflated root view, while dialog mode checks for the
            // tagged root fragment.
            return activity.findViewById(R.id.glink_root) != null;
        }
        return activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG) != null;
    }
}
