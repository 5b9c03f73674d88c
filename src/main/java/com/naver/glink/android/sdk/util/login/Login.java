/*
 * Keeps login state through a sign-in client: a user counts as logged in whenever the client
 * returns an access token, and login, logout and token reads all go to it. isLoginRequired
 * combines that state with the loaded cafe response's loginRequired flag. LoginDialog asks first
 * through a confirm dialog and starts sign-in only on the positive button, passing the result on
 * to the listener.
 */
package com.naver.glink.android.sdk.util.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.ConfirmDialog;

import cafe.standin.SignInClient;

/**
 * 카페 로그인. 토큰은 로그인 서비스가 발급하고 요청마다 실린다.
 */
public class Login {
    public static boolean isLoggedIn(Context context) {
        return getAccessToken(context) != null;
    }

    public static String getAccessToken(Context context) {
        return SignInClient.getAccessToken(context);
    }

    /**
     * 글을 보려면 로그인해야 하는 카페인데 로그인하지 않았으면 true.
     */
    public static boolean isLoginRequired(Context context) {
        Responses.CafeResponse cafe = CafeResponseLoader.getCafeResponse();
        // With no cafe response loaded yet this returns false, so no login is demanded.
        return cafe != null && cafe.loginRequired && !isLoggedIn(context);
    }

    public static void login(Activity activity, final Glink.OnLoggedInListener listener) {
        SignInClient.signIn(activity, new SignInClient.Callback() {
            @Override
            public void onResult(String accessToken) {
                if (listener != null) {
                    // A null token from sign-in is reported as a failed login; the listener itself
                    // may be null.
                    listener.onLoggedIn(accessToken != null);
                }
            }
        });
    }

    public static LoginDialog loginDialog(Activity activity, Glink.OnLoggedInListener listener) {
        return new LoginDialog(activity, listener);
    }

    public static void logout(Context context) {
        SignInClient.signOut(context);
    }

    /**
     * 로그인할지 묻고, 확인하면 로그인한다.
     */
    public static class LoginDialog {
        private final Activity activity;
        private final Glink.OnLoggedInListener listener;
        /**
         * Message and cancel listener are optional and are set through setMessage before show.
         */
        private String message;
        private DialogInterface.OnCancelListener cancelListener;

        LoginDialog(Activity activity, Glink.OnLoggedInListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public LoginDialog setMessage(String message, DialogInterface.OnCancelListener cancelListener) {
            this.message = message;
            this.cancelListener = cancelListener;
            return this;
        }

        public void show() {
            ConfirmDialog.showConfirm(activity.getFragmentManager(), message, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any button other than the positive one runs the cancel listener, if one was
                    // set.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        login(activity, listener);
                    } else if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                }
            });
        }
    }
}
