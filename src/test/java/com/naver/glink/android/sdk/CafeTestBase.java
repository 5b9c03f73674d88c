/*
 * Shared JUnit base for the cafe SDK tests. Each test gets a fresh CafeServer with one cafe whose
 * menu 1 is also the notice and event menu, the SDK pointed at that server through a system
 * property, and a Robolectric activity with Glink initialised and window mode off. setUpCafe and
 * stopServer bracket every test; the helpers advance the main looper, poll conditions against a
 * timeout, send requests and wait for answers, answer dialogs, and look up the fragment shown in
 * the cafe's content area.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cafe.standin.CafeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cafe on the server stand-in, the SDK pointed at it, and a plain activity to open it on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CafeTestBase {
    /**
     * Each test gets a new cafe id starting at 100, so a cafe response still cached from an
     * earlier test can be told apart by its cafeId.
     */
    private static int nextCafeId = 100;

    protected CafeServer server;
    protected CafeServer.Cafe cafe;
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void setUpCafe() throws Exception {
        server = new CafeServer();
        // Set before Glink.init and any request, since request URLs are built from it; without it
        // they fall back to the configured open API URL.
        System.setProperty(GlinkSdk.SERVER_URL_PROPERTY, server.getUrl());
        cafe = server.addCafe(nextCafeId++, "테스트카페");
        // Menu 1 serves as the notice and event menu, so neither unconfigured-menu toast appears
        // unless a test changes these ids.
        cafe.menus.put(1, "자유게시판");
        cafe.noticeMenuId = 1;
        cafe.eventMenuId = 1;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        Glink.init(activity, "client-id", "client-secret", cafe.cafeId);
        Glink.setWindowMode(false);
    }

    @After
    public void stopServer() {
        // The SDK is stopped, every queued request cancelled and the looper drained before the
        // server stops, so no late answer reaches the next test.
        Glink.stop(activity);
        GlinkSdk.getRequestQueue().cancelAll(request -> true);
        idle();
        server.stop();
        System.clearProperty(GlinkSdk.SERVER_URL_PROPERTY);
    }

    /** Runs the main looper until the condition holds (Volley answers from its own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; each round drains the looper, checks, then sleeps 5 ms so
        // background threads can deliver.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the request and waits for its answer (null on a network error). */
    protected <T extends Response> T call(Request<T> request) {
        // onFinally fires once per answer, so the first recorded response is returned.
        List<T> answers = new ArrayList<>();
        request.execute(activity, new RequestListener<T>() {
            @Override
            public void onFinally(T response, VolleyError error) {
                answers.add(response);
            }
        });
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the sign-in stand-in's dialog with an account id. */
    protected static void answerSignIn(String account) {
        // The newest alert must be the sign-in dialog, whose view is an EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the newest alert shows the message. */
    protected static void waitForAlert(String message) {
        // String.valueOf turns a null message into a string, so a dialog without one never
        // matches.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    protected FragmentManager cafeFragments() {
        return GlinkSdk.getFragmentManager(activity);
    }

    /** The top screen of the cafe's contents when it is of the type, else null. */
    protected <T extends Fragment> T top(Class<T> type) {
        FragmentManager manager = cafeFragments();
        // Looks up the fragment in R.id.glink_contents in the SDK's fragment manager; a null
        // manager also gives null.
        Fragment found = manager == null ? null : manager.findFragmentById(R.id.glink_contents);
        return type.isInstance(found) ? type.cast(found) : null;
    }

    protected static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }
}
