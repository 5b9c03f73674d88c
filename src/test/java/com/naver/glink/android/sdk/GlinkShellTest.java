/*
 * Tests of the cafe SDK's outer shell, built on CafeTestBase: starting and closing in both modes,
 * the tab bar and back stack, loading cafe info and its toasts, the request wrapper's progress
 * dialog and callback order, member error kinds, login-required article pages, the market fallback
 * and the offline error view. Each test puts data on the server, calls the public Glink,
 * TabManager, Login or Requests entry points, and waits on fragments, dialogs or recorded
 * callbacks.
 */
package com.naver.glink.android.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.ui.ArticleFragment;
import com.naver.glink.android.sdk.ui.HomeFragment;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.profile.ProfileFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout;
import com.naver.glink.android.sdk.util.CafeAppUtils;
import com.naver.glink.android.sdk.util.login.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GlinkShellTest extends CafeTestBase {

    @Test
    public void dialogModeShowsHomeArticlesOpensOneAndClosesWithCloseButton() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        server.addArticle(cafe.cafeId, "alice", 1, "첫 글", "안녕하세요");
        server.addArticle(cafe.cafeId, "alice", 1, "둘째 글", "반가워요");

        Glink.start(activity);
        // Waits until both articles are listed and then for the cafe name; the first row is the
        // later article, so the list is newest first.
        waitFor(() -> top(HomeFragment.class) != null && top(HomeFragment.class).getListAdapter().getCount() == 2);
        HomeFragment home = top(HomeFragment.class);
        waitFor(() -> "테스트카페".contentEquals(((TextView) view(home, R.id.cafe_name)).getText()));
        assertEquals(Tab.Type.HOME, TabManager.getCurrentTabType());
        ListView list = home.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("둘째 글", ((TextView) row.findViewById(R.id.title)).getText().toString());

        list.performItemClick(row, 0, 0);
        idle();
        assertNotNull(top(ArticleFragment.class));

        // The close button lies outside the fragment's own view, so it is searched from the root
        // view above the fragment's container.
        View close = ((View) home.getView().getParent().getParent()).getRootView().findViewById(R.id.close);
        close.performClick();
        idle();
        // Closing removes the root fragment and clears the current tab.
        assertNull(activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG));
        assertNull(TabManager.getCurrentTab());
    }

    @Test
    public void windowModeSelectsProfileAfterLoginAndBackStackStopsIt() {
        Glink.setWindowMode(true);
        Glink.start(activity);
        waitFor(() -> top(HomeFragment.class) != null);
        TouchInterceptLayout root = (TouchInterceptLayout) activity.findViewById(R.id.glink_root);

        // The profile tab needs a login; answering the sign-in dialog lets the profile fragment
        // appear.
        activity.findViewById(R.id.tab_profile).performClick();
        answerSignIn("bob");
        waitFor(() -> top(ProfileFragment.class) != null);
        assertEquals(Tab.Type.PROFILE, TabManager.getCurrentTabType());

        ((SeekBar) activity.findViewById(R.id.transparent_seekbar)).setProgress(50);
        assertFalse(root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0)));
        ((SeekBar) activity.findViewById(R.id.transparent_seekbar)).setProgress(0);

        // Popping the back stack must stop the SDK and remove the root view.
        activity.getFragmentManager().popBackStackImmediate(); // the framework's back press (Robolectric's finishes)
        idle();
        assertNull(activity.findViewById(R.id.glink_root));
        assertFalse(Glink.isStarted(activity));
    }

    @Test
    public void stopRightAfterStartClosesInBothModesAndTheLateArticleListIsIgnored() {
        List<String> answered = new ArrayList<>();
        // Records the URL of every finished request so the test can wait for the articles answer
        // even though the SDK was already stopped.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered.add(request.getUrl());
        GlinkSdk.getRequestQueue().addRequestFinishedListener(listener);
        Glink.start(activity);
        Glink.stop(activity);
        // The late article list arrives after the stop and must not restart the SDK.
        waitFor(() -> answered.stream().anyMatch(url -> url.contains("/articles")));
        GlinkSdk.getRequestQueue().removeRequestFinishedListener(listener);
        assertFalse(Glink.isStarted(activity));

        // In window mode, a stop right after start must also remove the root view.
        Glink.setWindowMode(true);
        Glink.start(activity);
        Glink.stop(activity);
        idle();
        assertNull(activity.findViewById(R.id.glink_root));
    }

    @Test
    public void cafeInfoLoadsWithToastOnlyForTheUnconfiguredMenu() {
        // -2 leaves the notice menu unconfigured; only its toast appears, the event menu still
        // being 1.
        cafe.noticeMenuId = -2;
        Glink.start(activity);
        waitFor(() -> CafeResponseLoader.getCafeResponse() != null && CafeResponseLoader.getCafeResponse().cafeId == cafe.cafeId);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.not_configured_notice_menu_id)));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.not_configured_event_menu_id)));
    }

    @Test
    public void requestsShowProgressAndReportSuccessOrFailureThenFinally() throws Exception {
        List<String> calls = new ArrayList<>();
        // With progress on, the dialog shows while the request is in flight; callbacks run success
        // then finally, and the dialog is gone afterwards.
        Requests.cafeRequest().execute(activity, recorder(calls, true));
        assertTrue(ProgressDialogHelper.isProgressShowing());
        waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("success", "finally"), calls);
        assertFalse(ProgressDialogHelper.isProgressShowing());

        calls.clear();
        // Without a login the member request fails with the server's error message, the
        // VolleyError being null.
        Requests.memberRequest("W").execute(activity, recorder(calls, false));
        waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("failure:로그인이 필요합니다.", "finally"), calls);

        // With the server stopped, the VolleyError branch is taken and recorded as
        // failure:network.
        server.stop();
        calls.clear();
        Requests.cafeRequest().execute(activity, recorder(calls, false));
        waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("failure:network", "finally"), calls);

        // The dialog's window is removed behind the helper's back; dismissing and showing the same
        // name must then give a new dialog instead of the removed one.
        ProgressDialogHelper.showNamedProgress(activity, "reload");
        Dialog gone = ShadowDialog.getLatestDialog();
        activity.getWindowManager().removeViewImmediate(gone.getWindow().getDecorView());
        ProgressDialogHelper.dismissNamedProgress("reload");
        ProgressDialogHelper.showNamedProgress(activity, "reload");
        assertNotSame(gone, ShadowDialog.getLatestDialog());
        ProgressDialogHelper.dismissAllProgress();
    }

    @Test
    public void memberErrorsTellNeedJoinPendingAgreeTermsAndGeneralApart() {
        // Logged out, the member request's error is a general one.
        Response.Error loggedOut = member().getError();
        assertTrue(loggedOut.isGeneralError());

        Login.login(activity, null);
        answerSignIn("carol");
        // carol is signed in but not a member: a need-join error only.
        Response.Error notJoined = member().getError();
        assertTrue(notJoined.isNeedJoinError() && !notJoined.isPendingJoinError() && !notJoined.isGeneralError());

        // Joining with false as the third argument leaves an agree-terms error, not a need-join
        // one.
        call(Requests.joinRequest("캐롤", "", false));
        Response.Error terms = member().getError();
        assertTrue(terms.isAgreeTermsError() && !terms.isNeedJoinError());

        Login.logout(activity);
        Login.login(activity, null);
        answerSignIn("dave");
        // With join approval required, dave's join stays pending, which also counts as a need-join
        // error.
        cafe.joinApproval = true;
        call(Requests.joinRequest("데이브", "", true));
        Response.Error pending = member().getError();
        assertTrue(pending.isPendingJoinError() && pending.isNeedJoinError());
    }

    @Test
    public void loginRequiredCafeSignsInBeforeLoadingTheArticlePage() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        int articleId = server.addArticle(cafe.cafeId, "alice", 1, "회원 전용", "내용");
        // Set after adding data but before start, so the loaded cafe info reports that a login is
        // required.
        cafe.loginRequired = true;
        Glink.start(activity);
        waitFor(() -> top(HomeFragment.class) != null && CafeResponseLoader.getCafeResponse().cafeId == cafe.cafeId);
        assertTrue(Login.isLoginRequired(activity));

        TabManager.showArticle(articleId);
        idle();
        WebView webView = (WebView) view(top(ArticleFragment.class), R.id.web_view);
        // The article page is not loaded until sign-in; afterwards it loads with a Bearer
        // Authorization header.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        answerSignIn("erin");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/articles/" + articleId));
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
    }

    @Test
    public void helpersOpenTheMarketWithoutTheCafeAppAndShowOfflineErrors() {
        // Registers an activity that handles market: view intents, so openMemberProfile can offer
        // the store; after the positive button a market URI with an id parameter is started.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addCategory(Intent.CATEGORY_BROWSABLE);
        market.addDataScheme("market");
        ComponentName store = new ComponentName("store", "store.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);
        CafeAppUtils.openMemberProfile(activity, "alice");
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("market", opened.getScheme());
        assertNotEquals("null", String.valueOf(opened.getQueryParameter("id")));

        // Without the property, request URLs start with the configured openApiUrl; the property is
        // restored for teardown.
        System.clearProperty(GlinkSdk.SERVER_URL_PROPERTY);
        assertTrue(Requests.cafeRequest().getUrl().startsWith(GlinkSdk.getConfigure().urls.openApiUrl));
        System.setProperty(GlinkSdk.SERVER_URL_PROPERTY, server.getUrl());

        // With no active network, opening an article shows the fragment's error view with the
        // network error message.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Glink.start(activity);
        idle();
        TabManager.showArticle(1);
        idle();
        View error = view(top(ArticleFragment.class), R.id.fragment_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.network_error), ((TextView) error.findViewById(R.id.message)).getText().toString());
    }

    private Responses.MemberResponse member() {
        return call(Requests.memberRequest("W"));
    }

    /**
     * Records callback names in order; the progress flag goes to the RequestListener constructor,
     * and onFailure writes network for a VolleyError, otherwise the server's error message.
     */
    private static <T extends Response> RequestListener<T> recorder(List<String> calls, boolean progress) {
        return new RequestListener<T>(progress) {
            @Override
            public void onSuccess(T response) {
                calls.add("success");
            }

            @Override
            public void onFailure(T response, VolleyError error) {
                calls.add("failure:" + (error != null ? "network" : response.getError().errorMessage));
            }

            @Override
            public void onFinally(T response, VolleyError error) {
                calls.add("finally");
            }
        };
    }
}
