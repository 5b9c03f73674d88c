/*
 * Bottom-anchored dialog for writing a comment or reply on an article. A caller passes a Comment
 * and the article metadata to open, which either rebinds an already-added dialog or shows it on
 * the back stack; onViewCreated binds them once the views exist. Submitting trims the text, stores
 * it in the Comment and sends a comment request. Success posts a CommentResultEvent on the bus and
 * closes the dialog, and failure shows a message dialog. The comment must be set through open
 * before the view is created, or the dialog dismisses itself.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.util.BusProvider;

/**
 * 글 화면 아래의 댓글 입력창. 열면 COMMENT_BACK_STACK 이름으로 back stack에 올라간다.
 */
public class CommentWriter extends DialogFragment {
    public static final String COMMENT_BACK_STACK = "com.naver.glink.COMMENT_BACK_STACK";

    private Comment comment;
    private Responses.ArticleMetaDataResponse articleMetaData;
    private EditText contentField;

    public static CommentWriter newInstance() {
        return new CommentWriter();
    }

    /**
     * 새 댓글, 답글(refCommentId), 수정(기존 내용) 중 하나를 연다. 이미 열려 있으면 내용만 바꾼다.
     */
    public void open(Activity activity, Comment comment, Responses.ArticleMetaDataResponse articleMetaData) {
        this.comment = comment;
        this.articleMetaData = articleMetaData;
        // When already added, only the views are rebound, so the same instance and back stack
        // entry are reused.
        if (isAdded()) {
            bind();
        } else {
            show(activity.getFragmentManager().beginTransaction().addToBackStack(COMMENT_BACK_STACK), COMMENT_BACK_STACK);
        }
    }

    public void close() {
        // A fragment that isn't added is skipped; the state-loss variant lets close run from a
        // network callback even after state has been saved.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it happens here in creation.
        dialog.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The keyboard opens as soon as the dialog appears, and gravity keeps the box at the
        // bottom of the screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment_writer, container, false);
        contentField = (EditText) view.findViewById(R.id.comment_content);
        // 다시 열 때 지난 입력이 복원되지 않게 한다.
        contentField.setSaveEnabled(false);
        view.findViewById(R.id.comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null means open never set the fields, for example when the system recreated the fragment
        // with a fresh instance, so there is nothing to bind.
        if (comment == null) {
            dismissAllowingStateLoss();
        } else {
            bind();
        }
    }

    /**
     * Refills the writer nickname, hint and text from the current comment; the caret goes to the
     * end of existing text, so content of length 12 puts the selection at 12.
     */
    private void bind() {
        ((TextView) getView().findViewById(R.id.comment_writer)).setText(articleMetaData.nickname);
        // Hint choice depends only on targetMemberId: null gives the comment hint, anything else
        // the reply hint.
        contentField.setHint(comment.targetMemberId == null ? R.string.comment_hint : R.string.reply_hint);
        contentField.setText(comment.getContent());
        contentField.setSelection(contentField.length());
        contentField.requestFocus();
    }

    private void submit() {
        final String content = contentField.getText().toString().trim();
        // Whitespace-only input trims to empty and returns without sending a request.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Captured so the callback reports the comment that was sent even if a later open swaps
        // this.comment.
        final Comment sent = comment;
        sent.setContent(content);
        Requests.commentRequest(sent).execute(getActivity(), new RequestListener<Responses.CommentResponse>(true) {
            @Override
            public void onSuccess(Responses.CommentResponse response) {
                BusProvider.getBus().post(new CommentResultEvent(response, sent));
                close();
            }

            @Override
            public void onFailure(Responses.CommentResponse response, VolleyError error) {
                // Server error text wins; a null response or one without a message falls back to
                // the generic network error string.
                ConfirmDialog.showMessage(getFragmentManager(), response != null && response.hasErrorMessage()
                        ? response.getError().errorMessage : getString(R.string.network_error));
            }
        });
    }

    /**
     * Bus event carrying the server response and the sent Comment, so subscribers can see which
     * article and reply target it belongs to.
     */
    public static class CommentResultEvent {
        public final Responses.CommentResponse response;
        public final Comment comment;

        CommentResultEvent(Responses.CommentResponse response, Comment comment) {
            this.response = response;
            this.comment = comment;
        }
    }
}
