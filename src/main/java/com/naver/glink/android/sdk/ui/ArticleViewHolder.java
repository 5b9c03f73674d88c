/*
 * Fills one article row's views from an Article: the constructor looks up the child views once,
 * and bind then sets the thumbnail, video icon, title, nickname, detail line and comment count.
 * The Type passed to bind decides whether the writer nickname is shown (ARTICLES) or hidden
 * (PROFILE), and an optional keyword turns the title into highlighted text.
 */
package com.naver.glink.android.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.util.SpannableTextBuilder;

public class ArticleViewHolder {
    /**
     * Placed after the write date and after the nickname, drawn in the text_divider color.
     */
    private static final String SEPARATOR = " \u0399 ";

    /**
     * Looked up once in the constructor, so bind does no view lookups of its own.
     */
    View thumbnailLayout;
    ImageView thumbnailImage;
    ImageView movieIcon;
    TextView title;
    TextView writerNickname;
    TextView detail;
    TextView replyCount;

    public ArticleViewHolder(View itemView) {
        thumbnailLayout = itemView.findViewById(R.id.thumbnail_layout);
        thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail_image);
        movieIcon = (ImageView) itemView.findViewById(R.id.movie_icon);
        title = (TextView) itemView.findViewById(R.id.title);
        writerNickname = (TextView) itemView.findViewById(R.id.writer_nickname);
        detail = (TextView) itemView.findViewById(R.id.detail);
        replyCount = (TextView) itemView.findViewById(R.id.reply_count);
    }

    public static enum Type {
        ARTICLES, PROFILE
    }

    public void bind(Context context, Article article, Type type) {
        bind(context, article, type, null);
    }

    /**
     * A null or empty keyword leaves the title as the plain subject. Visibility of the thumbnail,
     * video icon and nickname is set on both branches, so state left by an earlier bind on the
     * same views is overwritten.
     */
    public void bind(Context context, Article article, Type type, String keyword) {
        if (TextUtils.isEmpty(article.getThumbnailImage())) {
            thumbnailLayout.setVisibility(View.GONE);
        } else {
            thumbnailLayout.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(article.getThumbnailImage())
                    .centerCrop()
                    .into(thumbnailImage);
        }

        movieIcon.setVisibility(article.isMovie() ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(keyword)) {
            title.setText(article.getSubject());
        } else {
            // The subject's <b> and </b> tags are stripped first, so "<b>Raid</b> guide" is passed
            // on as "Raid guide", together with the keyword and the green1 color.
            CharSequence highlightedText = TextHighlighter.highlight(article.getSubject()
                            .replaceAll("<b>", "")
                            .replaceAll("</b>", ""),
                    keyword, context.getResources().getColor(R.color.green1));
            title.setText(highlightedText);
        }

        // Detail reads write date, separator, then the formatted read count. Both types use the
        // same detail text.
        SpannableTextBuilder detailBuilder = new SpannableTextBuilder();
        detailBuilder.append(article.getWriteDate());
        detailBuilder.appendColored(SEPARATOR, context.getResources().getColor(R.color.text_divider));
        detailBuilder.append(GlinkSdk.getString(R.string.article_read_count_format, article.getReadCount()));
        switch (type) {
            case ARTICLES:
                // Only the ARTICLES type shows the nickname, and the nickname ends with its own
                // separator.
                SpannableTextBuilder nicknameBuilder = new SpannableTextBuilder();
                nicknameBuilder.append(article.getWriterNickname());
                nicknameBuilder.appendColored(SEPARATOR, context.getResources().getColor(R.color.text_divider));
                writerNickname.setVisibility(View.VISIBLE);
                writerNickname.setText(nicknameBuilder.build());
                detail.setText(detailBuilder.build());
                break;
            case PROFILE:
                writerNickname.setVisibility(View.GONE);
                detail.setText(detailBuilder.build());
                break;
        }

        replyCount.setText(String.valueOf(article.getCommentCount()));
    }
}
