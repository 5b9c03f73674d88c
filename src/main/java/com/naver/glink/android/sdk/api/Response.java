/*
 * Base of every API response. Gson fills error only when the JSON carries an error object;
 * otherwise it stays null and RequestListener treats the response as a success.
 */
package com.naver.glink.android.sdk.api;

import android.text.TextUtils;

/**
 * 모든 API 응답의 바탕. 서버는 실패를 {"error": {"code", "errorMessage"}}로 보낸다.
 */
public class Response {
    private Error error;

    public Error getError() {
        return error;
    }

    public boolean hasErrorMessage() {
        // An error with an empty message still counts as a failure in RequestListener, even though
        // this method returns false.
        return error != null && !TextUtils.isEmpty(error.errorMessage);
    }

    public static class Error {
        static final String NEED_JOIN = "need_join";
        static final String PENDING_JOIN = "pending_join";
        static final String AGREE_TERMS = "agree_terms";

        public String code;
        public String errorMessage;

        /**
         * 가입 대기 중인 회원도 아직 가입이 필요하다.
         */
        public boolean isNeedJoinError() {
            // Both "need_join" and "pending_join" count as needing to join.
            return NEED_JOIN.equals(code) || isPendingJoinError();
        }

        public boolean isPendingJoinError() {
            return PENDING_JOIN.equals(code);
        }

        public boolean isAgreeTermsError() {
            return AGREE_TERMS.equals(code);
        }

        public boolean isGeneralError() {
            // A null or unknown code counts as general; "need_join", "pending_join" and
            // "agree_terms" do not.
            return !isNeedJoinError() && !isAgreeTermsError();
        }
    }
}
