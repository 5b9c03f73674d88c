/*
 * Sends one cafe API call through Volley. Requests builds it with a URL, an optional body and
 * content type, and the response class. execute stores the listener, starts the progress dialog
 * and adds the request to the shared queue. Volley then asks for the headers and body, parses the
 * reply with parseNetworkResponse, and calls deliverResponse or deliverError, both of which end in
 * listener.onResponse.
 */
package com.naver.glink.android.sdk.api.request;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.util.login.Login;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley 요청 하나. 응답 JSON은 type으로 읽고, 로그인한 회원의 토큰을 싣는다.
 */
public class Request<T extends Response> extends com.android.volley.Request<T> {
    private static final Gson GSON = new Gson();

    private final Class<T> type;
    private final byte[] body;
    private final String bodyContentType;
    private RequestListener<T> listener;

    Request(int method, String url, Class<T> type, byte[] body, String bodyContentType) {
        // Volley's own error listener is null because deliverError is overridden to go through the
        // listener.
        super(method, url, null);
        this.type = type;
        this.body = body;
        this.bodyContentType = bodyContentType;
        setShouldCache(false);
        // Each try gets a 10-second timeout and there are zero retries, so one timeout becomes an
        // error.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    public void execute(Activity activity, RequestListener<T> listener) {
        // The listener has to be set before the request is queued, because the delivery methods
        // call it.
        this.listener = listener;
        listener.onStart(activity);
        GlinkSdk.getRequestQueue().add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", getUserAgent());
        headers.put("X-Client-Id", GlinkSdk.getConfigure().clientId);
        headers.put("X-Client-Secret", GlinkSdk.getConfigure().clientSecret);
        // The token is read again for each request; when no one is logged in, no Authorization
        // header is sent.
        String token = Login.getAccessToken(GlinkSdk.getContext());
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    public String getUserAgent() {
        return "glink-android cafeId/" + GlinkSdk.getConfigure().cafeId;
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the whole body as UTF-8 into type, with no cache entry; an error reply such
            // as {"error":{...}} still parses, and its error field is filled.
            T parsed = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), type);
            return com.android.volley.Response.success(parsed, null);
        } catch (RuntimeException e) {
            // Malformed JSON becomes a ParseError, which Volley passes to deliverError.
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response, null);
    }

    @Override
    public void deliverError(VolleyError error) {
        listener.onResponse(null, error);
    }
}
