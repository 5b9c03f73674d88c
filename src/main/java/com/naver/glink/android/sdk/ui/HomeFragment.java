/*
 * List screen for the cafe home tab, feeding ArticlesResponse items into an ArrayAdapter that
 * renders each row through ArticleViewHolder. onRetry loads the cafe info, which comes back as a
 * bus LoadedEvent that sets the cafe name, and also requests the article list. It runs at view
 * creation and again whenever an article is written or deleted. A row tap opens the article
 * through TabManager, and the write button pushes an editor for an empty article.
 */
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.write.WriteArticleFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * HOME 탭: 카페 글 목록. 글을 누르면 글 화면을 연다.
 */
public class HomeFragment extends BaseListFragment {
    private ArrayAdapter<Article> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty; resource id 0 is never used because getView inflates the rows
        // itself.
        adapter = new ArrayAdapter<Article>(getActivity(), 0, new ArrayList<Article>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their holder in the tag, so view lookups happen once per
                // inflated row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
                    convertView.setTag(new ArticleViewHolder(convertView));
                }
                ((ArticleViewHolder) convertView.getTag()).bind(getContext(), getItem(position), ArticleViewHolder.Type.ARTICLES);
                return convertView;
            }
        };
        setListAdapter(adapter);
        view.findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackStackHelper.pushWriteFragment(getActivity(), WriteArticleFragment.newInstance(WritingArticle.builder().build()));
            }
        });
        onRetry();
    }

    @Override
    public void onRetry() {
        // The cafe load is handed to runWhenResumed, while the article request below is sent at
        // once.
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                CafeResponseLoader.load(getActivity());
            }
        });
        Requests.articlesRequest().execute(getActivity(), new RequestListener<Responses.ArticlesResponse>() {
            @Override
            public void onSuccess(Responses.ArticlesResponse response) {
                // The response can arrive after the view is gone; then the list is left untouched.
                if (getView() == null) {
                    return;
                }
                hideError();
                adapter.clear();
                adapter.addAll(response.articles);
                // Called after each successful load, including one that returns zero articles.
                showEmptyState(R.drawable.gl_img_cafeprofile_none, R.string.no_article);
            }

            @Override
            public void onFailure(Responses.ArticlesResponse response, VolleyError error) {
                if (getView() == null) {
                    return;
                }
                // Failure leaves the previous rows in the adapter and shows the response error.
                showResponseError(response);
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Opens the tapped article by id on top of the current tab.
        TabManager.showArticle(adapter.getItem(position).getArticleId());
    }

    @Subscribe
    public void onCafeLoaded(CafeResponseLoader.LoadedEvent event) {
        // A null response or one carrying an error goes to showResponseError; only a clean
        // response updates the cafe name.
        if (event.cafeResponse != null && event.cafeResponse.getError() == null) {
            ((TextView) getView().findViewById(R.id.cafe_name)).setText(event.cafeResponse.cafeName);
        } else {
            showResponseError(event.cafeResponse);
        }
    }

    @Subscribe
    public void onArticleWritten(WriteArticleFragment.ArticleWrittenEvent event) {
        // A written or deleted article reloads both the cafe info and the list through the same
        // path as the first load.
        onRetry();
    }

    @Subscribe
    public void onArticleDeleted(ArticleFragment.ArticleDeletedEvent event) {
        onRetry();
    }
}
