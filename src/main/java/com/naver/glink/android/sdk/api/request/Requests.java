/*
 * Builds every cafe API request but does not send any; the caller runs execute on the result. Each
 * URL is the API base (or the override property) plus /cafe/{cafeId} plus a path. GET and DELETE
 * carry no body. POST sends a UTF-8 form body with the form content type, and uploads send raw
 * bytes as octet-stream. articleRequest alone starts from the cafe URL and parses into a plain
 * Response.
 */
package com.naver.glink.android.sdk.api.request;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.EncodingUtil;

import java.nio.charset.StandardCharsets;

import static com.android.volley.Request.Method.DELETE;
import static com.android.volley.Request.Method.GET;
import static com.android.volley.Request.Method.POST;

/**
 * 카페 API 요청들.
 */
public class Requests {
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String OCTET = "application/octet-stream";

    public static Request<Responses.CafeResponse> cafeRequest() {
        // An empty path addresses the cafe itself; with cafe id 1 the URL is the base followed by
        // /cafe/1.
        return get("", Responses.CafeResponse.class);
    }

    public static Request<Responses.ArticlesResponse> articlesRequest() {
        return get("/articles", Responses.ArticlesResponse.class);
    }

    /**
     * 글 화면(HTML). WebView가 이 요청의 URL과 헤더로 읽는다.
     */
    public static Request<Response> articleRequest(int articleId, String option) {
        // For article 5 in cafe 1 with option "portrait", this requests the cafe URL followed by
        // /cafe/1/articles/5?option= and the encoded option.
        return new Request<Response>(GET, GlinkSdk.getCafeUrl() + cafePath() + "/articles/" + articleId
                + "?option=" + EncodingUtil.encodeValue(option), Response.class, null, null);
    }

    public static Request<Responses.ArticleMetaDataResponse> articleMetaDataRequest(int articleId) {
        return get("/articles/" + articleId + "/meta", Responses.ArticleMetaDataResponse.class);
    }

    public static Request<Responses.ArticleLikesResponse> articleLikesRequest(int articleId) {
        // Sends an empty form body.
        return post("/articles/" + articleId + "/likes", "", Responses.ArticleLikesResponse.class);
    }

    public static Request<Responses.SuccessResponse> deleteArticleRequest(int articleId) {
        return request(DELETE, "/articles/" + articleId, null, null, Responses.SuccessResponse.class);
    }

    public static Request<Responses.CommentsResponse> commentsRequest(int articleId, int page) {
        // The page number is appended as a plain integer.
        return get("/articles/" + articleId + "/comments?page=" + page, Responses.CommentsResponse.class);
    }

    /**
     * id -1이면 새 댓글(답글), 아니면 수정.
     */
    public static Request<Responses.CommentResponse> commentRequest(Comment comment) {
        // For a comment with articleId 3 and id 7, the path is /articles/3/comments/7; with id -1
        // it is /articles/3/comments.
        String path = "/articles/" + comment.articleId + "/comments" + (comment.id == -1 ? "" : "/" + comment.id);
        // form leaves out any of these values that is null.
        return post(path, form("content", comment.getContent(), "refCommentId", comment.refCommentId,
                "targetMemberId", comment.targetMemberId), Responses.CommentResponse.class);
    }

    public static Request<Responses.CommentDeleteResponse> deleteCommentRequest(Comment comment) {
        return request(DELETE, "/articles/" + comment.articleId + "/comments/" + comment.id, null, null,
                Responses.CommentDeleteResponse.class);
    }

    /**
     * 글쓰기 양식: 게시판 목록과, 수정이면 글 내용.
     */
    public static Request<Responses.WriteArticleResponse> writeFormRequest(int articleId) {
        // The article id is passed to the server as given.
        return get("/write?articleId=" + articleId, Responses.WriteArticleResponse.class);
    }

    public static Request<Responses.WriteArticleResponse> saveArticleRequest(WritingArticle article) {
        // A new article posts to /articles; an existing one posts to /articles/{id}.
        String path = article.isNew() ? "/articles" : "/articles/" + article.getArticleId();
        // The contents JSON is appended after the form pairs and does not go through encodeValue,
        // unlike menuId and subject.
        return post(path, form("menuId", article.getMenuId(), "subject", article.getSubject()) + "&contents=" + article.toJson(),
                Responses.WriteArticleResponse.class);
    }

    public static Request<Responses.AttachImageResponse> attachImageRequest(byte[] image) {
        // The image bytes are sent unchanged as the request body.
        return request(POST, "/attachments/image", image, OCTET, Responses.AttachImageResponse.class);
    }

    public static Request<Responses.AttachMovieResponse> attachMovieRequest(byte[] movie) {
        return request(POST, "/attachments/movie", movie, OCTET, Responses.AttachMovieResponse.class);
    }

    public static Request<Responses.AvailableResponse> nicknameAvailableRequest(String nickname) {
        // The nickname is URL-encoded before it is placed in the query.
        return get("/nickname?nickname=" + EncodingUtil.encodeValue(nickname), Responses.AvailableResponse.class);
    }

    /**
     * 닉네임 변경.
     */
    public static Request<Response> membersRequest(String memberId, String nickname) {
        // The member id is URL-encoded as a path segment.
        return post("/members/" + EncodingUtil.encodeValue(memberId), form("nickname", nickname), Response.class);
    }

    public static Request<Responses.JoinResponse> joinRequest(String nickname, String gameUserId, boolean agreeTerms) {
        // agreeTerms goes through String.valueOf, so it is sent as "true" or "false".
        return post("/members", form("nickname", nickname, "gameUserId", gameUserId, "agreeTerms", agreeTerms),
                Responses.JoinResponse.class);
    }

    public static Request<Responses.MemberResponse> memberRequest(String tab) {
        // "me" stands in the member id position to address the current member.
        return otherMemberRequest(tab, "me");
    }

    public static Request<Responses.MemberResponse> otherMemberRequest(String tab, String memberId) {
        return get("/members/" + EncodingUtil.encodeValue(memberId) + "?tab=" + tab, Responses.MemberResponse.class);
    }

    public static Request<Responses.MemberArticlesResponse> memberArticleRequest(String tab, String pagingValue, String pagingParam) {
        return otherMemberArticleRequest(tab, pagingValue, pagingParam, "me");
    }

    public static Request<Responses.MemberArticlesResponse> otherMemberArticleRequest(String tab, String pagingValue,
                                                                                     String pagingParam, String memberId) {
        // The paging parameter name and value go through form, so a null value leaves nothing
        // after the "&".
        return get("/members/" + EncodingUtil.encodeValue(memberId) + "/articles?tab=" + tab + "&" + form(pagingParam, pagingValue),
                Responses.MemberArticlesResponse.class);
    }

    private static String cafePath() {
        // Reads the cafe id from the configuration, which gives the defaults before init.
        return "/cafe/" + GlinkSdk.getConfigure().cafeId;
    }

    /**
     * Expects alternating keys and values; form("menuId", 2, "subject", null) gives menuId=
     * followed by the encoded "2", and subject is dropped.
     */
    private static String form(Object... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                // Puts "&" only between pairs that are kept, so a dropped first pair leaves no
                // leading separator.
                sb.append(sb.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(EncodingUtil.encodeValue(String.valueOf(pairs[i + 1])));
            }
        }
        return sb.toString();
    }

    private static <T extends Response> Request<T> get(String path, Class<T> type) {
        return request(GET, path, null, null, type);
    }

    private static <T extends Response> Request<T> post(String path, String form, Class<T> type) {
        // form must not be null, since it is turned into UTF-8 bytes for the body.
        return request(POST, path, form.getBytes(StandardCharsets.UTF_8), FORM, type);
    }

    private static <T extends Response> Request<T> request(int method, String path, byte[] body, String contentType, Class<T> type) {
        // The base URL and cafe id are read when the request is built, so changing the property
        // later has no effect on requests already built.
        return new Request<T>(method, GlinkSdk.getApiUrl() + cafePath() + path, type, body, contentType);
    }
}
