/*
 * Fetches the cafe description and broadcasts it on the shared event bus as a LoadedEvent, keeping
 * the last good response in a static cache. load() answers from the cache when its cafe id matches
 * the current configuration; otherwise it starts a request unless one is still pending. The
 * callback caches a successful response, shows a toast for an unset notice or event menu, posts
 * the event and clears the pending slot. Callers get results by subscribing to the bus, and
 * getCafeResponse() reads the cache without starting a load.
 */
package com.naver.glink.android.sdk.api;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.util.BusProvider;

public class CafeResponseLoader {
    private static Request<Responses.CafeResponse> pendingRequest;
    private static Responses.CafeResponse cafeResponse;

    public static void load(final Activity activity) {
        // A cache hit also needs the cafe id to match, so changing the configured cafe forces a
        // fresh request.
        if (cafeResponse != null && cafeResponse.cafeId == GlinkSdk.getConfigure().cafeId) {
            BusProvider.getBus().post(new LoadedEvent(cafeResponse, null));
            return;
        }

        // A call made while a request is in flight starts nothing and relies on that request's
        // event.
        if (pendingRequest == null || pendingRequest.isCanceled()) {
            pendingRequest = Requests.cafeRequest();
            pendingRequest.execute(activity, new RequestListener<Responses.CafeResponse>() {
                @Override
                public void onFinally(Responses.CafeResponse response, VolleyError error) {
                    // Only error-free responses replace the cache; failed ones are still posted
                    // below so subscribers can see the error.
                    if (response != null && response.getError() == null) {
                        cafeResponse = response;
                        // -2 means the menu id is not configured for the cafe
                        if (cafeResponse.noticeMenuId == -2)
                            Toast.makeText(activity, GlinkSdk.getString(R.string.not_configured_notice_menu_id), Toast.LENGTH_LONG).show();
                        if (cafeResponse.eventMenuId == -2)
                            Toast.makeText(activity, GlinkSdk.getString(R.string.not_configured_event_menu_id), Toast.LENGTH_LONG).show();
                    }
                    BusProvider.getBus().post(new LoadedEvent(response, error));
                    // Cleared after posting so that the next load(), for example after a failure,
                    // can issue a new request.
                    pendingRequest = null;
                }
            });
        }
    }

    public static class LoadedEvent {
        public final Responses.CafeResponse cafeResponse;
        public final VolleyError error;

        LoadedEvent(Responses.CafeResponse cafeResponse, VolleyError error) {
            this.cafeResponse = cafeResponse;
            this.error = error;
        }
    }

    public static Responses.CafeResponse getCafeResponse() {
        return cafeResponse;
    }
}
