package com.naver.glink.android.sdk.ui;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.JoinNotifier;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.BaseFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.widget.FullImageDialog;
import com.naver.glink.android.sdk.ui.write.WriteArticleFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.CafeAppUtils;
import com.naver.glink.android.sdk.util.NetworkUtil;
import com.naver.glink.android.sdk.util.login.Login;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @exclude
 */
public class ArticleFragment extends BaseFragment {
    private static final String TAG = ArticleFragment.class.getSimpleName();
    private static final String ARTICLE_ID_KEY = "com.naver.glink.ARG_ARTICLE_ID";
    /**
     * Delay before a queued open or dismiss of the comment writer runs; a newer request made
     * within this window replaces the pending one.
     */
    private static final long COMMENT_DELAY_MS = 100;

    private int articleId;
    /**
     * Fetched lazily by requireCafeMember and kept for the rest of the fragment's life; it is only
     * ever assigned from a successful metadata response.
     */
    private Responses.ArticleMetaDataResponse articleMetaData;

    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private View backButton;
    private View commentWriteButton;
    private CommentWriter commentWriter;
    /**
     * Carries the delayed open and dismiss requests for the comment writer; both kinds use the
     * same message code so they cancel each other.
     */
    private ArticleHandler handler = new ArticleHandler(this);
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * True only until the first page finishes or passes 50% progress, so the tab-level loading
     * indicator appears for the first load only and later reloads rely on the swipe indicator.
     */
    private boolean pageLoading;

    /**
     * The id travels in the arguments Bundle so it is restored when the system recreates the
     * fragment; onCreate reads it back.
     */
    public static ArticleFragment newInstance(int articleId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt(ARTICLE_ID_KEY, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, articleId keeps its default of 0.
            articleId = getArguments().getInt(ARTICLE_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pageLoading = true;

        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ArticleChromeClient());
        webView.setWebViewClient(new ArticleWebViewClient());

        // Appends the SDK request's user agent to the WebView default, separated by a space, so
        // the page server sees both; an empty value leaves the default untouched.
        String userAgent = buildArticleRequest().getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            String currentUserAgent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(currentUserAgent + " " + userAgent);
        }

        // A tap on the page while the writer is visible closes it; a drag does not. For example,
        // down at (100,200) and up at (103,202) moves 3 and 2 pixels, both under 5, so the writer
        // is dismissed; up at (110,200) moves 10 and is treated as a scroll.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentWriter.isVisible()) {
                        if (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5) {
                            dismissCommentWriter(true);
                        }
                    }
                }
                // Returning false lets the WebView still receive every touch event for scrolling
                // and link clicks.
                return false;
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.green1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The writer is closed at once so it does not stay over a page that is being
                // reloaded.
                dismissCommentWriter(false);
                onRetry();
            }
        });

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabManager.goBack();
            }
        });

        commentWriteButton = view.findViewById(R.id.comment_write);
        commentWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 marks a new comment; onCommentResult later uses the same value to
                // choose between adding and modifying.
                openCommentWriter(Comment.newComment(-1, articleId), false);
            }
        });

        commentWriter = CommentWriter.newInstance();

        // Starts the first load; this call also performs the network and login checks.
        onRetry();
    }

    @Override
    public void onResume() {
        webView.onResume();
        backButton.setVisibility(View.VISIBLE);
        commentWriteButton.setVisibility(View.VISIBLE);

        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Hides the back and write buttons while any back stack entry carries the comment writer's
        // name, and shows them again once it is popped.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean commentFragmentBackStack = false;
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    if (TextUtils.equals(fragmentManager.getBackStackEntryAt(i).getName(), CommentWriter.COMMENT_BACK_STACK)) {
                        commentFragmentBackStack = true;
                        break;
                    }
                }

                if (commentFragmentBackStack) {
                    backButton.setVisibility(View.GONE);
                    commentWriteButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    commentWriteButton.setVisibility(View.VISIBLE);
                }
            }
        };
        // A new listener is created on each resume, so onPause must remove it or duplicates would
        // pile up.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the writer and any full-screen custom view before the fragment leaves the screen.
        dismissCommentWriter(false);
        GlinkSdk.hideCustomView(getActivity());
        getActivity().getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is not destroyed on KitKat (API 19).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRetry() {
        // Checks run in order: no network shows an error, a required login starts the login flow
        // whose handler calls onRetry again, and only otherwise is the article URL loaded with the
        // request's headers.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            showErrorResource(R.string.network_error);
        } else if (Login.isLoginRequired(getActivity())) {
            Login.login(getActivity(), ArticleLoginHandler.forReload(this));
        } else {
            Request<Response> request = buildArticleRequest();
            webView.loadUrl(request.getUrl(), request.getHeaders());
        }
    }

    private Request<Response> buildArticleRequest() {
        return Requests.articleRequest(articleId, GlinkSdk.getArticleOption());
    }

    /**
     * With delayed set, any pending open or dismiss is replaced and the call re-enters here with
     * delayed false after COMMENT_DELAY_MS. Without it, a logged-out user gets a login dialog that
     * reopens this comment after login, and a logged-in user must pass the membership check before
     * the writer opens.
     */
    private void openCommentWriter(final Comment comment, boolean delayed) {
        if (delayed) {
            handler.removeMessages(ArticleHandler.MSG_OPEN_COMMENT);
            handler.sendMessageDelayed(Message.obtain(handler, ArticleHandler.MSG_OPEN_COMMENT, comment), COMMENT_DELAY_MS);
        } else {
            if (!Login.isLoggedIn(getActivity())) {
                Login.loginDialog(getActivity(), ArticleLoginHandler.forComment(this, comment))
                        .setMessage(getResources().getString(R.string.require_login_message), null)
                        .show();
            } else {
                requireCafeMember(new Runnable() {
                    @Override
                    public void run() {
                        commentWriter.open(getActivity(), comment, articleMetaData);
                    }
                });
            }
        }
    }

    /**
     * Runs the action only for cafe members. With no cached metadata it fetches it and calls
     * itself again; the field is then non-null, so the second pass always reaches the member or
     * non-member branch. On a failed fetch the action is dropped and a server message or a generic
     * retry toast is shown. Non-members get a confirm dialog that moves to the profile tab.
     */
    private void requireCafeMember(final Runnable runnable) {
        if (articleMetaData == null) {
            Requests.articleMetaDataRequest(articleId).execute(getActivity(), new RequestListener<Responses.ArticleMetaDataResponse>(true) {
                @Override
                public void onSuccess(Responses.ArticleMetaDataResponse response) {
                    articleMetaData = response;
                    requireCafeMember(runnable);
                }

                @Override
                public void onFailure(Responses.ArticleMetaDataResponse response, VolleyError error) {
                    if (response != null && response.hasErrorMessage()) {
                        ConfirmDialog.showMessage(getActivity().getFragmentManager(), response.getError().errorMessage);
                    } else {
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.retry_after_a_while_message),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (articleMetaData.isCafeMember) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            ConfirmDialog.showConfirm(getActivity().getFragmentManager(), getActivity().getString(R.string.require_join_message), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(final DialogInterface dialog, final int which) {
                    TabManager.selectTab(Tab.Type.PROFILE);
                }
            });
        }
    }

    private void dismissCommentWriter(boolean delayed) {
        // The delayed path posts the open message with no object; ArticleHandler treats a null
        // comment as a dismiss, so a later open within the delay cancels this close.
        if (delayed) {
            handler.removeMessages(ArticleHandler.MSG_OPEN_COMMENT);
            handler.sendMessageDelayed(Message.obtain(handler, ArticleHandler.MSG_OPEN_COMMENT), COMMENT_DELAY_MS);
        } else {
            commentWriter.close();
        }
    }

    @Subscribe
    public void onCommentResult(CommentWriter.CommentResultEvent event) {
        if (event.response.success) {
            if (event.comment.id == -1) {
                // The response's returnValue is inserted verbatim as the argument of the page's
                // JavaScript function.
                webView.loadUrl(String.format("javascript:addComment(%s)", event.response.returnValue));
            } else {
                webView.loadUrl(String.format("javascript:modifyComment(%s)", event.response.returnValue));
            }
        }
    }

    private void handleSchemeUri(final Uri uri) {
        if (uri == null) {
            return;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // Every host other than comment creation and editing closes the writer after the delay, so
        // page actions do not leave it open over the page.
        List<String> subHandledHosts = Arrays.asList("createComment", "updateComment");
        if (!subHandledHosts.contains(host)) {
            dismissCommentWriter(true);
        }

        switch (host) {
            case "updateArticle":
                updateArticle();
                break;
            case "deleteArticle":
                ConfirmDialog.showConfirm(getFragmentManager(), getString(R.string.delete_confirm_message), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(final DialogInterface dialog, final int which) {
                        deleteArticle();
                    }
                });
                break;
            case "likeIt":
                likeArticle();
                break;
            case "readComments":
                // Page numbers and ids are read as integers straight from the query string.
                int page = Integer.valueOf(uri.getQueryParameter("page"));
                loadComments(page);
                break;
            case "createComment":
                // -1 means the comment replies to no earlier comment; the reference and target
                // member are only set when their parameters are non-empty.
                int refCommentId = -1;
                if (!TextUtils.isEmpty(uri.getQueryParameter("refCommentId"))) {
                    refCommentId = Integer.valueOf(uri.getQueryParameter("refCommentId"));
                }
                String targetMemberId = null;
                if (!TextUtils.isEmpty(uri.getQueryParameter("targetMemberId"))) {
                    targetMemberId = uri.getQueryParameter("targetMemberId");
                }
                openCommentWriter(Comment.newComment(-1, articleId, refCommentId, targetMemberId), true);
                break;
            case "updateComment":
                int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
                String content = uri.getQueryParameter("content");
                Comment comment = Comment.newComment(commentId, articleId);
                comment.setContent(content);
                // Editing passes the current text from the page so the writer opens pre-filled.
                openCommentWriter(comment, true);
                break;
            case "deleteComment":
                ConfirmDialog.showConfirm(getFragmentManager(), getString(R.string.delete_confirm_message), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(final DialogInterface dialog, final int which) {
                        // The id is read when the user confirms, not when the URI arrives.
                        int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
                        deleteComment(Comment.newComment(commentId, articleId));
                    }
                });
                break;
            case "back":
                TabManager.goBack();
                break;
            case "joinCafe":
                TabManager.selectTab(Tab.Type.PROFILE);
                break;
            case "login":
                Login.login(getActivity(), ArticleLoginHandler.forReload(this));
                break;
            case "voteSuccess":
                JoinNotifier.notifyVoteSuccess(articleId);
                break;
            case "showArticlePhotoList":
                int index = Integer.valueOf(uri.getQueryParameter("index"));
                // All repeated imgUrl parameters are collected in order; index selects which one
                // the full-screen viewer shows first.
                List<String> imgUrlList = uri.getQueryParameters("imgUrl");
                showPhotoList(index, imgUrlList);
                break;
            case "goProfile":
                String userId = uri.getQueryParameter("userId");
                // Boolean.valueOf yields true only for the text "true", ignoring case; a missing
                // or other value gives false.
                boolean isWriter = Boolean.valueOf(uri.getQueryParameter("isWriter"));
                goProfile(userId, isWriter);
                break;
            default:
                // Unknown hosts are only logged and otherwise ignored.
                Log.d(TAG, "host: " + host + "에 대한 처리가 없습니다.");
        }
    }

    /**
     * Same gating as the comment writer: a login dialog that replays the like afterwards, then the
     * membership check, then the request whose result updates the page through likeIt.
     */
    private void likeArticle() {
        if (!Login.isLoggedIn(getActivity())) {
            Login.loginDialog(getActivity(), ArticleLoginHandler.forLikeIt(this))
                    .setMessage(getString(R.string.require_login_message), null)
                    .show();
        } else {
            requireCafeMember(new Runnable() {
                @Override
                public void run() {
                    Requests.articleLikesRequest(articleId).execute(getActivity(), new RequestListener<Responses.ArticleLikesResponse>(true) {
                        @Override
                        public void onSuccess(Responses.ArticleLikesResponse response) {
                            if (response.success) {
                                webView.loadUrl(String.format("javascript:likeIt(%s)", response.returnValue));
                            }
                        }

                        @Override
                        public void onFailure(Responses.ArticleLikesResponse response, VolleyError error) {
                            if (response != null && response.hasErrorMessage()) {
                                ConfirmDialog.showMessage(getFragmentManager(), response.getError().errorMessage);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the write screen for this article; without a network only a message is shown.
     */
    private void updateArticle() {
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            ConfirmDialog.showMessage(getFragmentManager(), getString(R.string.internet_not_connected_error));
        } else {
            WriteArticleFragment writeFragment = WriteArticleFragment.newInstance(WritingArticle.builder(-1, articleId).build());
            writeFragment.setWriteCallback(new WriteArticleFragment.WriteCallback() {
                @Override
                public void onWriteFailed(final Responses.WriteArticleResponse response, VolleyError error) {
                    String errorMessage;
                    // A transport error takes precedence and shows the connection message;
                    // otherwise the server's error text is used, and closing the alert also closes
                    // the write screen.
                    if (error != null) {
                        errorMessage = getResources().getString(R.string.internet_not_connected_error);
                    } else {
                        errorMessage = response.getError().errorMessage;
                    }

                    ConfirmDialog.showAlert(getFragmentManager(), errorMessage, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            BackStackHelper.closeWriteScreen(getActivity());
                        }
                    });
                }
            });
            BackStackHelper.pushWriteFragment(getActivity(), writeFragment);
        }
    }

    private void deleteArticle() {
        Requests.deleteArticleRequest(articleId).execute(getActivity(), new RequestListener<Responses.SuccessResponse>(true) {
            @Override
            public void onSuccess(Responses.SuccessResponse response) {
                // Leaves the deleted article first, then announces the deletion so other screens
                // can react.
                TabManager.goBack();
                postEvent(new ArticleDeletedEvent(articleId));
            }

            @Override
            public void onFailure(Responses.SuccessResponse response, VolleyError error) {
                if (response != null && response.hasErrorMessage()) {
                    ConfirmDialog.showMessage(getFragmentManager(), response.getError().errorMessage);
                }
            }
        });
    }

    /**
     * Fetches one page of comments and passes it to the page's listComments; a failed request has
     * no handler here, so the page is left unchanged.
     */
    private void loadComments(int page) {
        Requests.commentsRequest(articleId, page).execute(getActivity(), new RequestListener<Responses.CommentsResponse>(){
            @Override
            public void onSuccess(Responses.CommentsResponse response) {
                if (response.success) {
                    webView.loadUrl(String.format("javascript:listComments(%s)", response.returnValue));
                }
            }
        });

    }

    /**
     * On success the page's removeComment receives the server's returnValue; failures are not
     * reported.
     */
    private void deleteComment(Comment comment) {
        Requests.deleteCommentRequest(comment).execute(getActivity(), new RequestListener<Responses.CommentDeleteResponse>(true) {
            @Override
            public void onSuccess(Responses.CommentDeleteResponse response) {
                if (response.success) {
                    webView.loadUrl(String.format("javascript:removeComment(%s)", response.returnValue));
                }
            }
        });
    }

    /**
     * Shows the images in a full-screen dialog added to the activity's fragment manager under the
     * tag "image".
     */
    private void showPhotoList(int index, List<String> imgUrlList) {
        getActivity().getFragmentManager()
                .beginTransaction()
                .add(FullImageDialog.newInstance(index, imgUrlList), "image")
                .commit();
    }

    /**
     * A logged-out user is asked to log in first, and the login handler repeats this call with the
     * same user id and writer flag.
     */
    private void goProfile(final String userId, final boolean isWriter) {
        if (!Login.isLoggedIn(getActivity())) {
            Login.loginDialog(getActivity(), ArticleLoginHandler.forProfile(this, userId, isWriter))
                    .setMessage(getString(R.string.require_login_message), null)
                    .show();
        } else {
            TabManager.showProfile(userId, isWriter);
        }
    }

    @Subscribe
    public void onArticleWritten(WriteArticleFragment.ArticleWrittenEvent event) {
        // Reloads the page after an article is written so an edit shows up immediately.
        onRetry();
    }

    /**
     * Holds the fragment weakly so a queued delayed message does not keep a destroyed fragment
     * alive; a message arriving after the fragment is gone is dropped.
     */
    private static class ArticleHandler extends Handler {
        public static final int MSG_OPEN_COMMENT = 1;

        private final WeakReference<ArticleFragment> fragmentRef;

        ArticleHandler(ArticleFragment fragment){
            fragmentRef = new WeakReference<ArticleFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_OPEN_COMMENT) {
                ArticleFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    // The message object decides the action: a Comment opens the writer
                    // immediately, null closes it.
                    Comment comment = (Comment) msg.obj;
                    if (comment == null) {
                        fragment.dismissCommentWriter(false);
                    } else {
                        fragment.openCommentWriter(comment, false);
                    }
                }
            }
        }
    }

    /**
     * Remembers which action needed a login and replays it once login succeeds; a failed or
     * cancelled login does nothing.
     */
    private static class ArticleLoginHandler implements Glink.OnLoggedInListener {
        enum After {
            RELOAD_ARTICLE,
            RETRY_COMMENT,
            /**
             * Each value matches one factory method below and one case in onLoggedIn.
             */
            LIKE_IT, GO_PROFILE
        }

        static ArticleLoginHandler forReload(ArticleFragment fragment) {
            return new ArticleLoginHandler(After.RELOAD_ARTICLE, fragment, null);
        }

        static ArticleLoginHandler forComment(ArticleFragment fragment, Comment comment) {
            return new ArticleLoginHandler(After.RETRY_COMMENT, fragment, comment);
        }

        static ArticleLoginHandler forLikeIt(ArticleFragment fragment) {
            return new ArticleLoginHandler(After.LIKE_IT, fragment, null);
        }

        static ArticleLoginHandler forProfile(ArticleFragment fragment, String userId, boolean isWriter) {
            return new ArticleLoginHandler(After.GO_PROFILE, fragment, userId, isWriter);
        }

        private final After after;
        /**
         * Held weakly so a login flow outliving the fragment does not keep it in memory.
         */
        private final WeakReference<ArticleFragment> fragmentRef;
        private final Comment comment;
        private final String userId;
        private final boolean isWriter;

        /**
         * Used for every action except profile, which needs the user id and writer flag instead of
         * a comment.
         */
        ArticleLoginHandler(After after, ArticleFragment fragment, Comment comment){
            this.after = after;
            this.fragmentRef = new WeakReference<ArticleFragment>(fragment);
            this.comment = comment;
            this.userId = null;
            this.isWriter = false;
        }

        ArticleLoginHandler(After after, ArticleFragment fragment, String userId, boolean isWriter){
            this.after = after;
            this.fragmentRef = new WeakReference<ArticleFragment>(fragment);
            this.comment = null;
            this.userId = userId;
            this.isWriter = isWriter;
        }

        @Override
        public void onLoggedIn(boolean loggedIn) {
            if (!loggedIn) {
                return;
            }

            ArticleFragment fragment = fragmentRef.get();
            // The fragment must still exist and be attached to an activity, since every replayed
            // action uses getActivity.
            if (fragment != null && fragment.getActivity() != null) {
                switch (after) {
                    case RELOAD_ARTICLE:
                        fragment.onRetry();
                        break;
                    case RETRY_COMMENT:
                        // Reloads the page for the new session, then opens the writer at once
                        // rather than through the delay.
                        fragment.onRetry();
                        fragment.openCommentWriter(comment, false);
                        break;
                    case LIKE_IT:
                        fragment.likeArticle();
                        break;
                    case GO_PROFILE:
                        fragment.goProfile(userId, isWriter);
                        break;
                }
            }
        }
    }

    /**
     * Tracks per-load error state and decides which navigations stay in the WebView, are handled
     * natively or are opened outside.
     */
    private class ArticleWebViewClient extends WebViewClient {
        /**
         * Text searched for in a successfully loaded page; when it is found, a login is started.
         */
        static final String NO_ARTICLE_ERROR = "\"error_code\":\"024\"";
        /**
         * Reset at each page start and set by onReceivedError, so onPageFinished can tell whether
         * this load failed; 0 means no error.
         */
        int errorCode = 0;
        /**
         * Ensures the login triggered by the marker text starts only once while the marker keeps
         * appearing; it resets when a load finds no match.
         */
        int matchCount = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            errorCode = 0;
            if (pageLoading) {
                TabManager.showLoading();
            }
        }

        int parseCafeArticleId(String url) {
            Responses.CafeResponse cafeResponse = CafeResponseLoader.getCafeResponse();
            if (cafeResponse == null) {
                return -1;
            }

            String regex = "http://(m.)?cafe.naver.com/" + cafeResponse.cafeUrl + "/(\\d+)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(url);
            if (m.find() && m.groupCount() >= 2) {
                return Integer.parseInt(m.group(2));
            }
            return -1;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            } else if (url.startsWith("glink://")) {
                handleSchemeUri(Uri.parse(url));
                return true;
            } else if (url.startsWith("http://")) {
                int articleId = parseCafeArticleId(url);
                if (articleId == -1) {
                    CafeAppUtils.openUrl(getActivity(), url);
                } else {
                    TabManager.showArticle(articleId);
                }
                return true;
            } else if (url.startsWith("https://")) {
                CafeAppUtils.openUrl(getActivity(), url);
                return true;
            } else if (url.startsWith("intent://")) {
                CafeAppUtils.openUrl(getActivity(), url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            this.errorCode = errorCode;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TabManager.hideLoading();
            pageLoading = false;
            // Only an error-free load clears the error view and runs the marker search; a failed
            // load shows the network error instead. Either way the refresh spinner stops.
            if (errorCode == 0) {
                hideError();
                // The listener is one-shot: it removes itself after the first result, so later
                // searches do not re-trigger it.
                webView.setFindListener(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                        if (numberOfMatches > 0) {
                            if (matchCount == 0) {
                                Login.login(getActivity(), ArticleLoginHandler.forReload(ArticleFragment.this));
                                matchCount ++;
                            }
                        } else {
                            matchCount = 0;
                        }
                        webView.setFindListener(null);
                    }
                });
                // The search runs asynchronously; its result arrives in the listener registered
                // just above.
                view.findAllAsync(NO_ARTICLE_ERROR);
            } else {
                showErrorResource(R.string.network_error);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Ends the first-load indicator early, supplies WebViews for new-window requests and passes
     * full-screen video views to the SDK.
     */
    private class ArticleChromeClient extends WebChromeClient {
        private View placeholderView;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Treats the page as usable past half progress so the loading indicator does not wait
            // for onPageFinished.
            if (newProgress > 50) {
                TabManager.hideLoading();
                pageLoading = false;
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is handed back through the transport and the message is sent so the
            // WebView loads the requested window into it; returning true reports that a window was
            // supplied.
            WebView newWebView = new WebView(view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Closes the comment writer before the full-screen view is shown.
            dismissCommentWriter(false);
            GlinkSdk.showCustomView(getActivity(), view, callback);
        }

        @Override
        public void onHideCustomView() {
            GlinkSdk.hideCustomView(getActivity());
        }

        @Override
        public View getVideoLoadingProgressView () {
            // Inflated once and reused for every later video load.
            if (placeholderView == null) {
                placeholderView = LayoutInflater.from(getActivity()).inflate(R.layout.video_loading_progress, null);
            }
            return placeholderView;
        }
    }

    /**
     * Event posted after a successful delete, carrying the id of the removed article.
     */
    public static class ArticleDeletedEvent extends BaseModel {
        public final int articleId;
        ArticleDeletedEvent(int articleId){
            this.articleId = articleId;
        }
    }
}
