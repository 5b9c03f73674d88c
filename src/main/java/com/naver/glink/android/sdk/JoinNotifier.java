/*
 * Passes join and vote events to the listeners set through Glink; when no listener is set, the
 * event is dropped.
 */
package com.naver.glink.android.sdk;

/**
 * 카페 가입과 투표를 게임에 알린다.
 */
public class JoinNotifier {
    public static void notifyJoined() {
        if (Glink.joinedListener != null) {
            Glink.joinedListener.onJoined();
        }
    }

    public static void notifyVoteSuccess(int articleId) {
        if (Glink.votedListener != null) {
            Glink.votedListener.onVoted(articleId);
        }
    }
}
