/*
 * Loads the write form for the article's id and fills the board label, subject, body and first
 * attachment page from the response, then lets the user edit them. Saving copies the fields back
 * into the article and validates it. It then uploads each new attachment one request at a time
 * through a shared iterator, each success moving on to the next, and ends with a save request.
 * Success posts an event and closes the screen. Every failure on the way goes to fail(), and the
 * article read from the arguments is the one object that all these steps edit.
 */
package com.naver.glink.android.sdk.ui.write;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.ConfirmDialog;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * 글쓰기/수정 화면: 게시판, 제목, 본문, 첨부(쪽 단위). 저장하면 새 첨부를 올린 뒤 글을 저장한다.
 */
public class WriteArticleFragment extends BaseFragment {
    /**
     * Key under which newInstance stores the article and onCreate reads it back.
     */
    private static final String ARG_WRITING_ARTICLE = "com.naver.glink.ARG_WRITING_ARTICLE";

    private WritingArticle article;
    private WriteCallback writeCallback;
    private List<Menu> menus;
    /**
     * Zero-based index of the attachment page on screen; showAttachments always clamps it into
     * range.
     */
    private int page;
    private TextView menuView;
    private EditText subjectField;
    private EditText textField;
    private ViewGroup attachmentsView;
    private TextView pageView;

    public interface WriteCallback {
        void onWriteFailed(Responses.WriteArticleResponse response, VolleyError error);
    }

    /**
     * 글이 저장되면 bus로 알린다.
     */
    public static class ArticleWrittenEvent {
    }

    public static WriteArticleFragment newInstance(WritingArticle article) {
        WriteArticleFragment fragment = new WriteArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_WRITING_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    public void setWriteCallback(WriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The article comes only from the arguments, so the fragment has to be created through
        // newInstance for getArguments() to hold it.
        article = getArguments().getParcelable(ARG_WRITING_ARTICLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_write, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuView = (TextView) view.findViewById(R.id.menu);
        subjectField = (EditText) view.findViewById(R.id.subject);
        textField = (EditText) view.findViewById(R.id.text);
        attachmentsView = (ViewGroup) view.findViewById(R.id.attachments);
        pageView = (TextView) view.findViewById(R.id.page);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackStackHelper.closeWriteScreen(getActivity());
            }
        });
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMenu();
            }
        });
        view.findViewById(R.id.prev_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachments(page - 1);
            }
        });
        view.findViewById(R.id.next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachments(page + 1);
            }
        });
        // The first load goes through onRetry, so the same request serves both the first load and
        // a retry after an error.
        onRetry();
    }

    @Override
    public void onRetry() {
        Requests.writeFormRequest(article.getArticleId()).execute(getActivity(), new RequestListener<Responses.WriteArticleResponse>(true) {
            @Override
            public void onSuccess(Responses.WriteArticleResponse response) {
                hideError();
                // The server data is merged into the edited article before any field is filled,
                // because the fields below read their values back from the article.
                article.updateFrom(response);
                menus = response.menus;
                // getMenu may find no board for the article's id, and then the label is cleared.
                Menu menu = response.getMenu(article.getMenuId());
                menuView.setText(menu == null ? null : menu.getMenuName());
                subjectField.setText(article.getSubject());
                // textContent() inserts an empty text content when the article has none, so the
                // body field always has content to read from.
                textField.setText(textContent().getText());
                // Every successful load starts again on the first attachment page.
                showAttachments(0);
            }

            @Override
            public void onFailure(Responses.WriteArticleResponse response, VolleyError error) {
                fail(response, error);
            }
        });
    }

    private void chooseMenu() {
        // Until the form has loaded there are no boards to choose from, so the tap does nothing.
        if (menus == null) {
            return;
        }
        String[] names = new String[menus.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = menus.get(i).getMenuName();
        }
        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is an index into names, which was built in the same order as menus, so
                // both lookups point to the same board.
                article.setMenuId(menus.get(which).getMenuId());
                menuView.setText(menus.get(which).getMenuName());
            }
        }).show();
    }

    /**
     * 본문은 첫 Text 내용이다. 서버 글에 글자 내용이 없으면 맨 앞에 하나 만든다.
     */
    private WritingArticle.Text textContent() {
        for (WritingArticle.Content content : article.getContents()) {
            if (content instanceof WritingArticle.Text) {
                return (WritingArticle.Text) content;
            }
        }
        WritingArticle.Text text = new WritingArticle.Text("");
        article.getContents().add(0, text);
        return text;
    }

    private void showAttachments(int newPage) {
        // Clamps into the valid pages: with 3 pages, 5 becomes 2 and -1 becomes 0; with 0 pages
        // the min gives -1 and the max turns it into 0.
        page = Math.max(0, Math.min(newPage, article.getPageCount() - 1));
        attachmentsView.removeAllViews();
        for (final WritingArticle.Attachment attachment : article.getAttachmentPage(page)) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_write_attachment, attachmentsView, false);
            ImageView image = (ImageView) item.findViewById(R.id.attachment_image);
            // Only images with a uri get a thumbnail; any other attachment keeps the layout's
            // default image.
            if (attachment instanceof WritingArticle.Image && ((WritingArticle.Image) attachment).uri != null) {
                Glide.with(this).load(((WritingArticle.Image) attachment).uri).centerCrop().into(image);
            }
            item.findViewById(R.id.attachment_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    article.removeContent(attachment);
                    // Redraws the current page; the clamp in showAttachments moves back one page
                    // when removing the item empties the last page and the page count drops.
                    showAttachments(page);
                }
            });
            attachmentsView.addView(item);
        }
        // Shown 1-based, and with no pages the total is shown as 1, which gives "1/1".
        pageView.setText((page + 1) + "/" + Math.max(1, article.getPageCount()));
    }

    private void save() {
        // The fields are copied into the article before validation so that the check sees what is
        // on screen.
        article.setSubject(subjectField.getText().toString());
        textContent().setText(textField.getText().toString());
        String validationError = article.getValidationError();
        if (validationError != null) {
            ConfirmDialog.showMessage(getFragmentManager(), validationError);
            return;
        }
        // New attachments are uploaded before the article is saved; with none the iterator is
        // empty and upload saves at once.
        upload(article.getNewAttachments().iterator());
    }

    /**
     * 새 첨부를 하나씩 올리고 응답을 붙인 뒤, 다 올리면 글을 저장한다.
     */
    private void upload(Iterator<WritingArticle.Attachment> pending) {
        // End of the chain: every new attachment has been uploaded, so the article itself is
        // saved.
        if (!pending.hasNext()) {
            saveArticle();
            return;
        }
        WritingArticle.Attachment attachment = pending.next();
        try {
            if (attachment instanceof WritingArticle.Image) {
                // Any attachment that is not an Image is cast to Video, so new attachments have to
                // be one of those two types.
                upload(Requests.attachImageRequest(read(((WritingArticle.Image) attachment).uri)), attachment, pending);
            } else {
                upload(Requests.attachMovieRequest(read(((WritingArticle.Video) attachment).uri)), attachment, pending);
            }
        } catch (IOException e) {
            // A file that cannot be read stops the chain: attachments uploaded before it keep
            // their responses, but the article is not saved.
            fail(null, new VolleyError(e));
        }
    }

    private <T extends Response> void upload(Request<T> request, final WritingArticle.Attachment attachment,
                                             final Iterator<WritingArticle.Attachment> pending) {
        request.execute(getActivity(), new RequestListener<T>(true) {
            @Override
            public void onSuccess(T response) {
                // The response is kept on its attachment, and the recursive call then takes the
                // next item from the same iterator, so uploads run one after another, never in
                // parallel.
                attachment.setResponse(response);
                upload(pending);
            }

            @Override
            public void onFailure(T response, VolleyError error) {
                // Without a network error, the server's message is wrapped in a VolleyError, so
                // fail() always receives a non-null error from this path.
                fail(null, error != null ? error : new VolleyError(response.getError().errorMessage));
            }
        });
    }

    private byte[] read(Uri uri) throws IOException {
        // A uri without a scheme is opened as a plain file path; any other uri, such as a content
        // uri, goes through the ContentResolver.
        InputStream in = uri.getScheme() == null
                ? new FileInputStream(uri.getPath()) : getActivity().getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads up to 8 KB at a time until the end of the stream, so the whole file ends up in
            // memory as one byte array.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether or not reading succeeds.
            in.close();
        }
    }

    private void saveArticle() {
        Requests.saveArticleRequest(article).execute(getActivity(), new RequestListener<Responses.WriteArticleResponse>(true) {
            @Override
            public void onSuccess(Responses.WriteArticleResponse response) {
                // The event is posted before the screen closes so that listeners can react to the
                // saved article.
                postEvent(new ArticleWrittenEvent());
                BackStackHelper.closeWriteScreen(getActivity());
            }

            @Override
            public void onFailure(Responses.WriteArticleResponse response, VolleyError error) {
                fail(response, error);
            }
        });
    }

    private void fail(Responses.WriteArticleResponse response, VolleyError error) {
        // A registered callback takes over failure handling entirely. Otherwise a dialog shows the
        // network-error text when there is an error, or else the error message from the server
        // response.
        if (writeCallback != null) {
            writeCallback.onWriteFailed(response, error);
        } else {
            ConfirmDialog.showMessage(getFragmentManager(), error != null
                    ? getString(R.string.network_error) : response.getError().errorMessage);
        }
    }
}
