/*
 * Robolectric tests that drive the cafe SDK's profile screen against the fake server from
 * CafeTestBase. Each test seeds members or articles, opens the profile tab through openProfile,
 * then clicks views built from the fragment's list adapter and waits on the row count or on view
 * text. The helpers advance the main looper's virtual clock, because a nickname typed into a field
 * shows its check result only after the tests move time forward. The tests cover paging of written
 * articles and comments, joining with nickname validation, when a join is retried, nickname
 * changes, checks that finish after their screen is gone, and logout and other members' profiles.
 */
package com.naver.glink.android.sdk;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.HomeFragment;
import com.naver.glink.android.sdk.ui.base.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.profile.NicknameChecker;
import com.naver.glink.android.sdk.ui.profile.NicknameDialog;
import com.naver.glink.android.sdk.ui.profile.ProfileFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.widget.FullImageDialog;
import com.naver.glink.android.sdk.util.login.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends CafeTestBase {

    /**
     * Starts the SDK, switches to the profile tab and answers the sign-in prompt with the given
     * account. It returns only once the list holds more than one row, so callers can read rows
     * past the first without racing the load.
     */
    private ProfileFragment openProfile(String account) {
        Glink.start(activity);
        waitFor(() -> top(HomeFragment.class) != null);
        TabManager.selectTab(Tab.Type.PROFILE);
        answerSignIn(account);
        waitFor(() -> top(ProfileFragment.class) != null && top(ProfileFragment.class).getListAdapter().getCount() > 1);
        return top(ProfileFragment.class);
    }

    /**
     * Asks the adapter for a new view instead of reading a ListView child, so rows that are off
     * screen or not yet laid out can still be read and clicked.
     */
    private static View row(ProfileFragment profile, int position) {
        ListView list = profile.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(ProfileFragment profile) {
        return profile.getListAdapter().getCount();
    }

    /**
     * Runs whatever the main looper has posted within the next given milliseconds; delayed work
     * such as nickname checks fires only through this.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Fails with a cast error if the id names no TextView, and with a null error if that row lacks
     * the id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfilePagesWrittenAndCommentTabsAndShowsEmptyLikes() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        // Twelve articles by the member, enough that the first page does not hold them all.
        for (int i = 1; i <= 12; i++) {
            server.addArticle(cafe.cafeId, "alice", 1, "글 " + i, "내용");
        }
        ProfileFragment profile = openProfile("alice");
        // Comments go straight through the request API as the signed-in member, so the comment tab
        // has more than one page to load.
        for (int i = 1; i <= 11; i++) {
            Comment comment = Comment.newComment(-1, i);
            comment.setContent("댓글 " + i);
            call(Requests.commentRequest(comment));
        }
        // The first page gives 12 rows, and the second row carries the counts, here 12 written
        // articles.
        assertEquals(12, rows(profile));
        View header = row(profile, 1);
        assertEquals("12", text(header, R.id.article_count));

        // Selecting row 11, near the end, makes the list load the next page, which brings it to 14
        // rows; the extra 100 ms then checks that no further page is loaded by mistake.
        profile.getListView().setSelection(11);
        waitFor(() -> rows(profile) == 14);
        later(100);
        assertEquals(14, rows(profile));

        // The comment tab replaces the rows, giving 12, and scrolling to its end adds one more
        // page, 13 rows.
        header.findViewById(R.id.written_comment_count_btn).performClick();
        waitFor(() -> rows(profile) == 12);
        profile.getListView().setSelection(11);
        waitFor(() -> rows(profile) == 13);

        header.findViewById(R.id.like_article_count_btn).performClick();
        // With no liked articles the list shrinks to 3 rows, the third being an Integer item that
        // the adapter draws as the no-likes message.
        waitFor(() -> rows(profile) == 3 && profile.getListAdapter().getItem(2) instanceof Integer);
        assertEquals(activity.getString(R.string.error_no_article_like), text(row(profile, 2), R.id.tv_no_article_error));
    }

    @Test
    public void newMemberChecksNicknameJoinsAndTheGameIsTold() {
        server.addMember(cafe.cafeId, "bob", "밥돌");
        // The game user set here shows up in the join form as "character : id".
        Glink.setGameUser(activity, "g-77", "캐릭터");
        // A one-element array, so the lambda can set a flag the test later reads.
        boolean[] joined = {false};
        Glink.setOnJoinedListener(() -> joined[0] = true);
        ProfileFragment profile = openProfile("carol");
        // A signed-in account that is not a member gets two rows: cafe info and the join form.
        waitFor(() -> rows(profile) == 2);
        assertEquals("테스트카페", text(row(profile, 0), R.id.cafe_name));
        View join = row(profile, 1);
        EditText nickname = (EditText) join.findViewById(R.id.nickname);
        Button joinButton = (Button) join.findViewById(R.id.join);
        assertEquals("캐릭터 : g-77", text(join, R.id.game_user));
        ((CheckBox) join.findViewById(R.id.terms)).setChecked(true);

        // Each pair is a nickname and the prefix of its expected message resource; getIdentifier
        // appends the suffix, so "already_exist" finds already_exist_nickname_message. The join
        // button must stay disabled for each.
        String[][] checks = {{"밥돌", "already_exist"}, {"운영자", "exist_prohibit_word"}, {"a", "not_available"}};
        for (String[] check : checks) {
            nickname.setText(check[0]);
            later(1000);
            int message = activity.getResources().getIdentifier(check[1] + "_nickname_message", "string", activity.getPackageName());
            waitFor(() -> activity.getString(message).equals(text(join, R.id.valid_check_text)));
            assertFalse(joinButton.isEnabled());
        }

        // A taken name is replaced by a free one after 500 ms, and the test then checks that the
        // taken name's message never shows up.
        nickname.setText("밥돌");
        later(500);
        nickname.setText("캐롤");
        later(600);
        waitFor(() -> !ProgressDialogHelper.isProgressShowing());
        assertNotEquals(activity.getString(R.string.already_exist_nickname_message), text(join, R.id.valid_check_text));
        later(500);
        waitFor(joinButton::isEnabled);
        assertEquals(activity.getString(R.string.available_nickname_message), text(join, R.id.valid_check_text));

        // Joining must call the joined listener and reload the list into 3 rows, with the Integer
        // 1 at position 0 and the new nickname in the header.
        joinButton.performClick();
        waitFor(() -> joined[0] && rows(profile) == 3 && Integer.valueOf(1).equals(profile.getListAdapter().getItem(0)));
        assertEquals("캐롤", text(row(profile, 0), R.id.header_nickname));
    }

    @Test
    public void joinIsSentOnlyForNeedJoinOrAgreeTermsErrors() {
        // Signs in as an account that was never added as a member.
        Login.login(activity, null);
        answerSignIn("dave");
        NicknameChecker checker = new NicknameChecker(null);
        Gson gson = new Gson();
        // Gson's default lenient parsing accepts the single quotes. With an error code other than
        // need-join or agree-terms, joinAndRetry must start nothing, so no progress dialog
        // appears; this also holds with a null callback.
        checker.joinAndRetry("데이브", gson.fromJson("{'error':{'code':'other','errorMessage':'x'}}", Responses.MemberResponse.class), activity);
        assertFalse(ProgressDialogHelper.isProgressShowing());

        // A real response for a non-member, which does carry the join-triggering error.
        Responses.MemberResponse notMember = call(Requests.memberRequest("W"));
        checker = new NicknameChecker(new NicknameChecker.NicknameCheckCallback() {
            public void onChecking() {
            }

            public void onAvailabilityResult(Responses.AvailableResponse r, String m, boolean v, int c) {
            }

            public void onUpdateSuccess(com.naver.glink.android.sdk.api.Response r) {
            }

            public void onUpdateError(com.naver.glink.android.sdk.api.Response r, com.android.volley.VolleyError e) {
            }
        });
        // The join starts at once, so the progress dialog is up right after the call; once it
        // closes, the member exists with the nickname that was passed in.
        checker.joinAndRetry("데이브", notMember, activity);
        assertTrue(ProgressDialogHelper.isProgressShowing());
        waitFor(() -> !ProgressDialogHelper.isProgressShowing());
        assertEquals("데이브", call(Requests.memberRequest("W")).nickname);
    }

    @Test
    public void nicknameChangeConfirmsOnlyValidNamesAndReloadsTheProfile() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        server.addMember(cafe.cafeId, "bob", "밥돌");
        ProfileFragment profile = openProfile("alice");
        // Tapping the name opens the nickname dialog under the tag "nickName"; confirm stays
        // disabled until a check passes.
        row(profile, 0).findViewById(R.id.header_mem_name_layout).performClick();
        idle();
        NicknameDialog dialog = (NicknameDialog) activity.getFragmentManager().findFragmentByTag("nickName");
        android.app.AlertDialog alert = (android.app.AlertDialog) dialog.getDialog();
        Button confirm = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText field = (EditText) alert.findViewById(R.id.nickname);
        assertFalse(confirm.isEnabled());

        field.setText("밥돌");
        later(1000);
        waitFor(() -> activity.getString(R.string.already_exist_nickname_message).equals(text(alert.getWindow().getDecorView(), R.id.valid_check_text)));
        assertFalse(confirm.isEnabled());
        // The deletion button clears the field before the next name is typed.
        alert.findViewById(R.id.nickname_deletion).performClick();
        field.setText("앨리스2");
        later(1000);
        waitFor(confirm::isEnabled);

        // Confirming must save the name and reload the header with it.
        confirm.performClick();
        waitFor(() -> "앨리스2".equals(text(row(profile, 0), R.id.header_nickname)));
    }

    @Test
    public void nicknameCheckAnsweringAfterCancelAndRecreatedScreensKeepWorking() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        ProfileFragment profile = openProfile("alice");
        row(profile, 0).findViewById(R.id.header_mem_name_layout).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nickname)).setText("앨리");
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        boolean[] answered = {false};
        // Flags any request that finishes, so the test can wait for the orphaned check to return
        // without a crash.
        GlinkSdk.getRequestQueue().addRequestFinishedListener(request -> answered[0] = true);
        later(1000);
        waitFor(() -> answered[0]);

        row(profile, 0).findViewById(R.id.header_mem_name_layout).performClick();
        FullImageDialog.newInstance(0, List.of("http://localhost/a.png")).show(activity.getFragmentManager(), "image");
        idle();
        // Recreation replaces the activity, so the field is reassigned; both dialogs must be gone
        // afterwards and must not be restored.
        controller.recreate();
        activity = controller.get();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("nickName"));
        assertNull(activity.getFragmentManager().findFragmentByTag("image"));

        // commitNow adds the fragment at once, so it is saved in the state that the next
        // recreation restores.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, ProfileFragment.newInstance(false), "profile").commitNow();
        controller.recreate();
        activity = controller.get();
        ProfileFragment restored = (ProfileFragment) activity.getFragmentManager().findFragmentByTag("profile");
        // The restored fragment has to reload its list by itself before its header can be read.
        waitFor(() -> restored.getListAdapter() != null && rows(restored) > 1);
        assertEquals("앨리스", text(row(restored, 0), R.id.header_nickname));
    }

    @Test
    public void logoutGoesHomeAndAnotherMembersProfileHidesLikesUnlessWriter() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        server.addMember(cafe.cafeId, "bob", "밥돌");
        ProfileFragment mine = openProfile("alice");
        // Tapping the profile image asks whether to install the cafe app; the test declines.
        row(mine, 0).findViewById(R.id.profile_image).performClick();
        idle();
        waitForAlert(activity.getString(R.string.cafe_app_install_confirm_message));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        // Opens another member's profile on top. It must hide logout and the liked-article count,
        // and it shows a back button.
        TabManager.showProfile("bob", false);
        waitFor(() -> top(ProfileFragment.class) != mine && rows(top(ProfileFragment.class)) >= 2);
        ProfileFragment other = top(ProfileFragment.class);
        assertEquals("밥돌", text(row(other, 0), R.id.header_nickname));
        assertEquals(View.GONE, row(other, 0).findViewById(R.id.logout_button).getVisibility());
        assertEquals(View.GONE, row(other, 1).findViewById(R.id.like_article_count_btn).getVisibility());
        assertEquals(View.VISIBLE, view(other, R.id.back).getVisibility());
        TabManager.goBack();
        idle();

        // Logout asks for confirmation; accepting signs out and returns to the home tab.
        row(mine, 0).findViewById(R.id.logout_button).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Login.isLoggedIn(activity));
        assertEquals(Tab.Type.HOME, TabManager.getCurrentTabType());
    }
}
