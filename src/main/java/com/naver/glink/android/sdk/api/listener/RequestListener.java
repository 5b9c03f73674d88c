/*
 * Receives the outcome of one request. Request.execute calls onStart before queueing, and Volley's
 * delivery later calls onResponse once with either a parsed response or an error. Subclasses
 * override the three empty hooks.
 */
package com.naver.glink.android.sdk.api.listener;

import android.content.Context;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.ui.base.ProgressDialogHelper;

/**
 * 에러 없는 응답이면 onSuccess, 아니면 onFailure, 그 다음 항상 onFinally.
 */
public abstract class RequestListener<T extends Response> {
    private final boolean showProgress;

    public RequestListener() {
        this(false);
    }

    /**
     * @param showProgress true면 응답까지 로딩 다이얼로그를 보인다.
     */
    public RequestListener(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void onSuccess(T response) {
    }

    public void onFailure(T response, VolleyError error) {
    }

    public void onFinally(T response, VolleyError error) {
    }

    public final void onStart(Context context) {
        if (showProgress) {
            ProgressDialogHelper.showProgress(context, null);
        }
    }

    public final void onResponse(T response, VolleyError error) {
        // The dialog is dismissed before any hook runs, whether the request succeeded or failed.
        if (showProgress) {
            ProgressDialogHelper.dismissProgress();
        }
        // An HTTP success whose JSON carries an error object goes to onFailure with a null
        // VolleyError; a null response, for example from an empty body, also fails.
        if (error == null && response != null && response.getError() == null) {
            onSuccess(response);
        } else {
            onFailure(response, error);
        }
        // onFinally runs after onSuccess or onFailure, on both paths.
        onFinally(response, error);
    }
}
