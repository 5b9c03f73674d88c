/*
 * Comment payload sent with a comment request: ids and reply target are fixed at creation, and the
 * content is filled in just before sending.
 */
package com.naver.glink.android.sdk.model;

/**
 * id -1은 새 댓글, refCommentId가 있으면 답글.
 */
public class Comment extends BaseModel {
    public final int id;
    public final int articleId;
    public final int refCommentId;
    public final String targetMemberId;
    private String content;

    private Comment(int id, int articleId, int refCommentId, String targetMemberId) {
        this.id = id;
        this.articleId = articleId;
        this.refCommentId = refCommentId;
        this.targetMemberId = targetMemberId;
    }

    /**
     * Plain comment: refCommentId is -1 and targetMemberId is null, so CommentWriter shows the
     * comment hint rather than the reply hint.
     */
    public static Comment newComment(int id, int articleId) {
        return new Comment(id, articleId, -1, null);
    }

    public static Comment newComment(int id, int articleId, int refCommentId, String targetMemberId) {
        return new Comment(id, articleId, refCommentId, targetMemberId);
    }

    public String getContent() {
        return content;
    }

    /**
     * CommentWriter.submit sets this to the trimmed input right before the request goes out.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
