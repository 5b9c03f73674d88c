package com.naver.glink.android.sdk;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.ui.ArticleFragment;
import com.naver.glink.android.sdk.ui.CommentWriter;
import com.naver.glink.android.sdk.ui.HomeFragment;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.profile.ProfileFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.widget.FullImageDialog;
import com.naver.glink.android.sdk.ui.write.WriteArticleFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.login.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends CafeTestBase {
    /**
     * Set by openArticle and reassigned when a test moves to another article; every helper below
     * works on whichever WebView it holds.
     */
    private WebView webView;

    private HomeFragment start(String account) {
        Glink.start(activity);
        // Waits for both the home screen and the loaded cafe info before any sign-in or
        // navigation.
        waitFor(() -> top(HomeFragment.class) != null && CafeResponseLoader.getCafeResponse() != null);
        // A null account leaves the visitor logged out; otherwise Login.login shows the sign-in
        // dialog and answerSignIn fills it in.
        if (account != null) {
            Login.login(activity, null);
            answerSignIn(account);
        }
        return top(HomeFragment.class);
    }

    private ArticleFragment openArticle(String account, int articleId) {
        start(account);
        TabManager.showArticle(articleId);
        idle();
        ArticleFragment article = top(ArticleFragment.class);
        webView = (WebView) view(article, R.id.web_view);
        return article;
    }

    private void tap(String link) {
        // Loading about:blank first resets the last loaded URL, so waitForScript cannot match a
        // script left over from an earlier step.
        webView.loadUrl("about:blank");
        // A true result means the client handled the glink link itself instead of letting the
        // WebView navigate; 200 ms of main-looper time then lets the work it posted run.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private String waitForScript(String function) {
        // Matches a prefix such as javascript:likeIt( so the caller can search the returned URL
        // for the JSON argument the page receives.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:" + function + "("));
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void writeComment(String text) {
        // Same reset as in tap, so the script that answers this submission is the one found next.
        webView.loadUrl("about:blank");
        // The comment writer is a fragment found by its back-stack tag; the test fills its
        // EditText and clicks its submit button directly.
        CommentWriter writer = (CommentWriter) activity.getFragmentManager().findFragmentByTag(CommentWriter.COMMENT_BACK_STACK);
        ((EditText) view(writer, R.id.comment_content)).setText(text);
        view(writer, R.id.comment_submit).performClick();
    }

    @Test
    public void memberLikesWritesRepliesUpdatesReadsAndDeletesComments() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        server.addMember(cafe.cafeId, "bob", "밥");
        int articleId = server.addArticle(cafe.cafeId, "alice", 1, "첫 글", "안녕하세요");
        ArticleFragment article = openArticle("bob", articleId);
        // The first URL loaded is the article page, addressed by id with option=portrait.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/articles/" + articleId + "?option=portrait"));

        tap("glink://likeIt");
        // One like from bob must come back to the page with likeCount 1.
        assertTrue(waitForScript("likeIt").contains("\"likeCount\":1"));

        tap("glink://createComment");
        // While the comment writer is open the article's back button is hidden; it must be visible
        // again once the comment is posted.
        assertEquals(View.GONE, view(article, R.id.back).getVisibility());
        // A downward drag of 200 pixels over the page is dispatched; the writer must still be
        // visible afterwards.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 101, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.getFragmentManager().findFragmentByTag(CommentWriter.COMMENT_BACK_STACK).isVisible());
        writeComment("좋은 글이네요");
        assertTrue(waitForScript("addComment").contains("\"content\":\"좋은 글이네요\""));
        idle();
        assertEquals(View.VISIBLE, view(article, R.id.back).getVisibility());

        // A reply link carries refCommentId=1 and a target member; the posted comment's JSON must
        // echo refCommentId 1.
        tap("glink://createComment?refCommentId=1&targetMemberId=alice");
        writeComment("답글입니다");
        assertTrue(waitForScript("addComment").contains("\"refCommentId\":1"));

        // The update link's percent-encoded content must prefill the writer with the first
        // comment's text, and the saved edit is reported through modifyComment with id 1.
        tap("glink://updateComment?commentId=1&content=%EC%A2%8B%EC%9D%80%20%EA%B8%80%EC%9D%B4%EB%84%A4%EC%9A%94");
        CommentWriter writer = (CommentWriter) activity.getFragmentManager().findFragmentByTag(CommentWriter.COMMENT_BACK_STACK);
        assertEquals("좋은 글이네요", ((EditText) view(writer, R.id.comment_content)).getText().toString());
        writeComment("고친 댓글");
        assertTrue(waitForScript("modifyComment").contains("\"id\":1,"));

        // Listing page 1 must show the edited comment and the reply and mark it as the last page.
        tap("glink://readComments?page=1");
        String listed = waitForScript("listComments");
        assertTrue(listed.contains("고친 댓글") && listed.contains("답글입니다") && listed.contains("\"lastPage\":true"));

        // Deletion asks for confirmation; only after the positive button does removeComment run
        // with commentId 2.
        tap("glink://deleteComment?commentId=2");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitForScript("removeComment").contains("\"commentId\":2"));
    }

    @Test
    public void linksOpenPhotosVoteOtherArticlesProfilesAndWriterDeletes() throws Exception {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        int first = server.addArticle(cafe.cafeId, "alice", 1, "첫 글", "안녕하세요");
        // The second article's body is a cafe link to the first, the same form of URL that is
        // later handed to the WebViewClient to open it.
        int second = server.addArticle(cafe.cafeId, "alice", 1, "둘째 글", "http://cafe.naver.com/" + cafe.cafeUrl + "/" + first);
        List<Integer> votes = new ArrayList<>();
        // Each id passed to the vote listener is recorded; voteSuccess on the open article must
        // report exactly that article's id.
        Glink.setOnVotedListener(votes::add);
        openArticle("alice", second);

        tap("glink://voteSuccess");
        assertEquals(List.of(second), votes);

        View video = new View(activity);
        boolean[] hidden = {false};
        // onShowCustomView must attach the given view to the hierarchy, and onHideCustomView must
        // detach it and call the callback passed in.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertNotNull(video.getParent());
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertTrue(hidden[0] && video.getParent() == null);

        // Two imgUrl parameters with index=1 open the photo dialog on the second image;
        // executePendingTransactions is needed before the dialog can be found by its image tag.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "glink://showArticlePhotoList?index=1&imgUrl=http%3A%2F%2Flocalhost%2Fa.png&imgUrl=http%3A%2F%2Flocalhost%2Fb.png");
        activity.getFragmentManager().executePendingTransactions();
        FullImageDialog photos = (FullImageDialog) activity.getFragmentManager().findFragmentByTag("image");
        View bar = view(photos, R.id.full_image_top_layout);
        assertEquals(View.GONE, bar.getVisibility()); // until a tap, or a load error, shows it
        idle();
        TextView title = (TextView) view(photos, R.id.full_image_title);
        // The title counts from 1: index 1 of 2 shows 2/2, and moving the pager to item 0 shows
        // 1/2.
        assertEquals("2/2", title.getText().toString());
        ((ViewPager) view(photos, R.id.full_image_pager)).setCurrentItem(0);
        assertEquals("1/2", title.getText().toString());
        // The photo view's touch listener is a PhotoViewAttacher; its view-tap listener toggles
        // the top bar, visible on the first tap and gone on the second.
        PhotoViewAttacher.OnViewTapListener tapPhoto =
                ((PhotoViewAttacher) shadowOf(view(photos, R.id.full_image)).getOnTouchListener()).getOnViewTapListener();
        tapPhoto.onViewTap(bar, 0, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tapPhoto.onViewTap(bar, 0, 0);
        assertEquals(View.GONE, bar.getVisibility());
        view(photos, R.id.full_image_close).performClick();
        idle();
        // A listening socket that never answers keeps the image load pending; accepting the
        // connection shows the load has started, and the dialog and then the socket are closed
        // while it is still outstanding.
        try (ServerSocket stalled = new ServerSocket(0)) {
            stalled.setSoTimeout(10000);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "glink://showArticlePhotoList?index=0&imgUrl=http%3A%2F%2Flocalhost%3A" + stalled.getLocalPort() + "%2Fc.png");
            activity.getFragmentManager().executePendingTransactions();
            idle();
            FullImageDialog closing = (FullImageDialog) activity.getFragmentManager().findFragmentByTag("image");
            View error = view(closing, R.id.viewer_error_view);
            try (Socket loading = stalled.accept()) {
                view(closing, R.id.full_image_close).performClick();
                idle();
                stalled.close();
            }
            // The closed dialog's error view is expected to turn visible once the cut-off load
            // fails.
            waitFor(() -> error.getVisibility() == View.VISIBLE);
        }

        // A plain http link to a cafe article, handed to the WebViewClient, opens that article in
        // a new ArticleFragment.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://cafe.naver.com/" + cafe.cafeUrl + "/" + first);
        idle();
        ArticleFragment linked = top(ArticleFragment.class);
        assertTrue(shadowOf((WebView) view(linked, R.id.web_view)).getLastLoadedUrl().contains("/articles/" + first + "?"));
        // Later taps must act on the linked article's WebView, not the first one.
        webView = (WebView) view(linked, R.id.web_view);

        // goProfile pushes a ProfileFragment; TabManager.goBack returns to the linked article
        // before the delete.
        tap("glink://goProfile?userId=alice&isWriter=true");
        assertNotNull(top(ProfileFragment.class));
        TabManager.goBack();
        idle();

        // The writer's delete is confirmed in a dialog; afterwards a different ArticleFragment is
        // on top, the server lists one article, and the home list drops to one row.
        tap("glink://deleteArticle");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> top(ArticleFragment.class) != null && top(ArticleFragment.class) != linked);
        waitFor(() -> call(Requests.articlesRequest()).articles.size() == 1);
        HomeFragment home = (HomeFragment) cafeFragments().findFragmentByTag("glink.tab.HOME");
        waitFor(() -> home.getListAdapter().getCount() == 1);
    }

    @Test
    public void nonMemberIsAskedToJoinAndLoggedOutVisitorToLogIn() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        int articleId = server.addArticle(cafe.cafeId, "alice", 1, "첫 글", "안녕하세요");
        openArticle(null, articleId);

        // A logged-out visitor asking to comment gets the login prompt; signing in as carol, who
        // is not a member, then brings the join prompt, whose positive button switches to the
        // profile tab without opening a comment writer.
        tap("glink://createComment");
        waitForAlert(activity.getString(R.string.require_login_message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        answerSignIn("carol");
        waitForAlert(activity.getString(R.string.require_join_message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Tab.Type.PROFILE, TabManager.getCurrentTabType());
        assertNull(activity.getFragmentManager().findFragmentByTag(CommentWriter.COMMENT_BACK_STACK));
    }

    @Test
    public void writerEditsArticleAndOthersEditFailureReachesTheCallback() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        server.addMember(cafe.cafeId, "bob", "밥");
        int articleId = server.addArticle(cafe.cafeId, "alice", 1, "첫 글", "안녕하세요");
        openArticle("bob", articleId);
        // bob is not the writer, so the edit is refused with an alert, and the article stays on
        // top after it is dismissed.
        tap("glink://updateArticle");
        waitForAlert("글쓴이만 고칠 수 있습니다.");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(top(ArticleFragment.class));

        // Logging out and back in switches the account to alice, the writer, so updateArticle now
        // opens the write screen filled with the subject and body from the server.
        Login.logout(activity);
        Login.login(activity, null);
        answerSignIn("alice");
        tap("glink://updateArticle");
        WriteArticleFragment write = top(WriteArticleFragment.class);
        EditText subject = (EditText) view(write, R.id.subject);
        waitFor(() -> "첫 글".equals(subject.getText().toString()));
        assertEquals("안녕하세요", ((EditText) view(write, R.id.text)).getText().toString());
        subject.setText("고친 제목");
        view(write, R.id.save).performClick();
        waitFor(() -> top(ArticleFragment.class) != null);
        // Saving returns to an article screen, and the server's first article carries the new
        // subject.
        assertEquals("고친 제목", call(Requests.articlesRequest()).articles.get(0).getSubject());
    }

    @Test
    public void newArticleNeedsMenuAndSubjectThenShowsInTheList() {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        HomeFragment home = start("alice");
        view(home, R.id.write).performClick();
        idle();
        WriteArticleFragment write = top(WriteArticleFragment.class);
        waitFor(() -> !ProgressDialogHelper.isProgressShowing());
        // Saving with neither a board menu nor a subject reports the missing menu first; only
        // after item 0 is chosen does the subject error appear.
        view(write, R.id.save).performClick();
        idle();
        waitForAlert(activity.getString(R.string.save_error_menu));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        view(write, R.id.menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 is menu 1, the only menu added in setUpCafe.
        assertEquals("자유게시판", ((TextView) view(write, R.id.menu)).getText().toString());
        ((EditText) view(write, R.id.text)).setText("본문");
        view(write, R.id.save).performClick();
        idle();
        waitForAlert(activity.getString(R.string.save_error_subject));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ((EditText) view(write, R.id.subject)).setText("새 글");
        view(write, R.id.save).performClick();
        // With a menu and subject the article saves and the home list shows one row.
        waitFor(() -> top(HomeFragment.class) != null && home.getListAdapter().getCount() == 1);
    }

    @Test
    public void gameSharedImagesPageByFourUploadAndTheWriteScreenClosesTheCafe() throws Exception {
        server.addMember(cafe.cafeId, "alice", "앨리스");
        Login.login(activity, null);
        answerSignIn("alice");
        WritingArticle.Builder builder = WritingArticle.builder().setTitle("스크린샷").setText("오늘의 기록");
        // Five temporary images, each with a different first byte, are added to the builder.
        for (int i = 0; i < 5; i++) {
            File image = File.createTempFile("shot", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                out.write(new byte[]{(byte) i, 1, 2, 3});
            }
            builder.addImagePath(image.getPath());
        }
        // Round-tripping through a Parcel checks that the page count survives: five images at four
        // per page give 2 pages.
        Parcel parcel = Parcel.obtain();
        builder.build().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(2, WritingArticle.CREATOR.createFromParcel(parcel).getPageCount());
        Glink.startWrite(activity, builder.build());
        // startWrite opens the write screen with no current tab.
        waitFor(() -> top(WriteArticleFragment.class) != null && TabManager.getCurrentTab() == null);
        WriteArticleFragment write = top(WriteArticleFragment.class);
        waitFor(() -> "스크린샷".equals(((EditText) view(write, R.id.subject)).getText().toString()));
        TextView page = (TextView) view(write, R.id.page);
        ViewGroup attachments = (ViewGroup) view(write, R.id.attachments);
        assertEquals("1/2", page.getText().toString());
        // The first page shows four attachments and the second the remaining one; removing that
        // one leaves four images and a count of 1/1.
        assertEquals(4, attachments.getChildCount());
        view(write, R.id.next_page).performClick();
        assertEquals("2/2", page.getText().toString());
        assertEquals(1, attachments.getChildCount());
        attachments.getChildAt(0).findViewById(R.id.attachment_remove).performClick();
        assertEquals("1/1", page.getText().toString());

        view(write, R.id.menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        view(write, R.id.save).performClick();
        // Saving from this screen closes the whole cafe, the root fragment being gone, and the
        // server's article has a thumbnail and is not marked as a movie.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG) == null);
        assertNotNull(call(Requests.articlesRequest()).articles.get(0).getThumbnailImage());
        assertFalse(call(Requests.articlesRequest()).articles.get(0).isMovie());
    }
}
