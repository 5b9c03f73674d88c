/*
 * Holds the SDK's immutable settings: a build phase, client credentials, a service key and a cafe
 * id, plus four service base URLs that the phase selects when the object is built. Instances come
 * only from the package-private constructor or defaults(), so code outside the package only reads
 * the public final fields.
 */
package com.naver.glink.android.sdk;

import java.util.Arrays;

public class GlinkConfigure {
    /**
     * Returns a DEV-phase configuration with an empty client id, secret and service key and a cafe
     * id of 0.
     */
    static GlinkConfigure defaults() {
        return new GlinkConfigure(BuildPhase.DEV, "", "", "", 0);
    }

    public enum BuildPhase {
        DEV, STAGE, REAL
    }

    public final BuildPhase phase;

    /**
     * Base URLs for one build phase, set only by the phase switch in the enclosing constructor.
     */
    public static class Urls {
        public final String openApiUrl;
        public final String cafeUrl;
        public final String openApiPlainUrl;
        public final String plugApiUrl;

        Urls(String openApiUrl, String cafeUrl, String openApiPlainUrl, String plugApiUrl) {
            this.openApiUrl = openApiUrl;
            this.cafeUrl = cafeUrl;
            this.openApiPlainUrl = openApiPlainUrl;
            this.plugApiUrl = plugApiUrl;
        }
    }

    public final Urls urls;
    public final String clientId;
    public final String clientSecret;
    public final String serviceKey;
    public final int cafeId;

    GlinkConfigure(BuildPhase phase, String clientId, String clientSecret, String serviceKey, int cafeId) {
        this.phase = phase;
        // The phase alone picks the URL set; a null phase makes this switch throw
        // NullPointerException before the default branch is reached.
        switch (phase) {
            case DEV:
                urls = new Urls(
                        "http://dev.openapi.naver.com",
                        "http://dev.up.cafe.naver.com",
                        "http://dev.openapi.naver.com",
                        "http://dev.api.plug.naver.com"
                );
                break;
            case STAGE:
                urls = new Urls(
                        "http://stg.openapi.naver.com",
                        "http://up.cafe.naver.com",
                        "http://stg.openapi.naver.com",
                        "http://dev.api.plug.naver.com"
                );
                break;
            case REAL:
                urls = new Urls(
                        "https://openapi.naver.com",
                        "https://up.cafe.naver.com",
                        "http://openapi.naver.com",
                        "http://dev.api.plug.naver.com"
                );
                break;
            default:
                throw new IllegalArgumentException("buildPhase 파라미터가 잘못되었습니다.");
        }

        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.cafeId = cafeId;
        this.serviceKey = serviceKey;
    }

    /**
     * True only when the argument equals the whole openApiUrl or openApiPlainUrl string of this
     * phase; for REAL these differ only in scheme, so both forms match.
     */
    public boolean isKnownHost(String host) {
        return Arrays.asList(urls.openApiUrl, urls.openApiPlainUrl).contains(host);
    }
}
