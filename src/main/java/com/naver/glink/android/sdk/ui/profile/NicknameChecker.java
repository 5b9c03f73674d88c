/*
 * Debounces nickname availability checks against the server and sends nickname update or join
 * requests, reporting every outcome through one NicknameCheckCallback. Each checkAvailability call
 * cancels the pending request first. An empty nickname or the member's current nickname gets a
 * local neutral answer. Otherwise the call reports that checking has started and schedules a
 * request one second later. The pendingRequest field is the shared state that lets only the newest
 * check run and deliver its result. updateNickname and joinAndRetry do not touch that field; they
 * forward success, and only some errors, to the same callback.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.util.CafePreferences;

import java.util.HashMap;
import java.util.Map;

public class NicknameChecker {

  /**
   * Package-visible so the dialog can pass it as the limit of its nickname input filter.
   */
  static final int MAX_NICKNAME_LENGTH = 20;
  /**
   * Maps the server's messageCode to a string resource; a code missing from this map is shown as
   * the generic not-available message.
   */
  private static final Map<Integer, Integer> messageByCode = new HashMap<>();

  static {
    messageByCode.put(200, R.string.available_nickname_message);
    messageByCode.put(400, R.string.not_available_nickname_message);
    messageByCode.put(401, R.string.already_exist_nickname_message);
    messageByCode.put(402, R.string.exist_prohibit_word_nickname_message);
  }

  /**
   * Created with the no-argument constructor, so it binds to the constructing thread's Looper and
   * the delayed checks run on that thread.
   */
  private Handler handler = new Handler();
  /**
   * The most recently scheduled check, or null when none is outstanding; runnables and responses
   * compare themselves to it by identity to detect that they are stale.
   */
  private Request<Responses.AvailableResponse> pendingRequest;
  private NicknameCheckCallback callback;

  public NicknameChecker(NicknameCheckCallback callback) {
    this.callback = callback;
  }

  /**
   * Typing "ab" and then "abc" within a second schedules request A and then request B. The second
   * call cancels A and makes B pending, so when A's runnable fires it sees A is no longer pending
   * and returns, and only B reaches the server.
   */
  public void checkAvailability(final String nickname, boolean currentUserNicknameChanged, Responses.MemberResponse currentUser, final Activity activity) {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    // Cancelling comes before the early return below, so clearing the field or typing back the
    // current nickname also drops a check still waiting to run.
    if (pendingRequest != null) {
      pendingRequest.cancel();
      pendingRequest = null;
    }
    // No request is made here and the response passed is null; valid is false, so an unchanged
    // nickname never enables the confirm button.
    if (TextUtils.isEmpty(nickname) || (currentUser != null && TextUtils.equals(currentUser.nickname, nickname))) {
      if (callback != null) {
        callback.onAvailabilityResult(null, activity.getString(R.string.nickname_rule_message), false, R.color.gray4);
      }
      return;
    }

    // With false, as the dialog passes on show and after an update, a different non-empty nickname
    // gets no callback at all; only the cancellation above happens.
    if (currentUserNicknameChanged) {
      if (callback != null) {
        callback.onChecking();
      }
      final Request<Responses.AvailableResponse> request = Requests.nicknameAvailableRequest(nickname);
      pendingRequest = request;
      // Earlier runnables are never removed from the handler; they still fire and rely on the
      // identity check to do nothing.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (request != pendingRequest) {
            return; // 이미 다른 요청이 나갔음
          }
          request.execute(activity, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
              handleAvailable((Responses.AvailableResponse) response);
            }

            public void handleAvailable(Responses.AvailableResponse response) {
              // Checked again on the response because a newer call may have replaced
              // pendingRequest while this request was in flight.
              if (request != pendingRequest) {
                return; // 이미 다른 요청이 나갔음
              }
              // Clearing it marks that no check is outstanding, so the next call has nothing to
              // cancel.
              pendingRequest = null;
              Integer messageResId = messageByCode.get(response.messageCode);
              if (messageResId == null) {
                messageResId = R.string.not_available_nickname_message;
              }
              String message = activity.getString(messageResId);
              if (callback != null) {
                // Available nicknames are shown in blue and unavailable ones in red.
                int colorRes = response.available ? R.color.blue2 : R.color.red1;
                callback.onAvailabilityResult(response, message, response.available, colorRes);
              }
            }
          });
        }
      }, 1000); // 1초 렉을 두고 입력이 없으면 서버에 요청
    }
  }

  /**
   * Returns without a request when the member carries an error; that case is handled by
   * joinAndRetry instead.
   */
  public void updateNickname(String nickname, Responses.MemberResponse currentUser, Activity activity) {
    if (currentUser == null || activity == null || currentUser.getError() != null) {
      return;
    }

    Requests.membersRequest(currentUser.memberId, nickname).execute(activity, new RequestListener<Response>(true) {
      @Override
      public void onSuccess(Response response) {
        callback.onUpdateSuccess(response);
      }

      @Override
      public void onFailure(Response response, VolleyError e) {
        // A failure without an error message produces no callback, so the dialog stays open with
        // nothing shown.
        if (response != null && response.hasErrorMessage()) {
          callback.onUpdateError(response, e);
        }
      }
    });
  }

  /**
   * Acts only when the member's error says a join or terms agreement is required, and sends a join
   * request with the nickname and the stored game user id.
   */
  public void joinAndRetry(String nickname, Responses.MemberResponse currentUser, Activity activity) {
    if (currentUser == null || activity == null) {
      return;
    }
    if (!currentUser.getError().isNeedJoinError() && !currentUser.getError().isAgreeTermsError()) {
      return;
    }

    Requests.joinRequest(nickname, CafePreferences.loadGameUser(activity).userId, true).execute(activity, new RequestListener(true) {
      @Override
      public void onFailure(Response response, VolleyError e) {
        handleJoinFailure((Responses.JoinResponse) response, e);
      }

      @Override
      public void onSuccess(Response response) {
        handleJoinSuccess((Responses.JoinResponse) response);
      }

      public void handleJoinSuccess(Responses.JoinResponse response) {
        callback.onUpdateSuccess(response);
      }

      public void handleJoinFailure(Responses.JoinResponse response, VolleyError e) {
        // Only general errors reach the callback; other join failures are dropped silently.
        if (response == null || !response.getError().isGeneralError()) {
          return;
        }
        callback.onUpdateError(response, e);
      }
    });
  }

  /**
   * onChecking fires before a delayed request is scheduled; onAvailabilityResult receives a null
   * response when the answer is decided locally without the server.
   */
  public interface NicknameCheckCallback {
    void onChecking();

    /**
     * @param message 닉네임 유효성 안내 문구
     * @param valid   닉네임 유효 여부, 생성/변경 버튼의 enabled 여부를 결정한다.
     * @param color   닉네임 유효성 안내 문구의 색상
     */
    void onAvailabilityResult(Responses.AvailableResponse response, String message, boolean valid, int color);

    void onUpdateSuccess(Response response);

    void onUpdateError(Response response, VolleyError e);
  }
}
