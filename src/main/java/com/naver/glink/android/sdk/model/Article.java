/*
 * Holds one article as shown in list rows. Every field is private with a getter and no setter, so
 * nothing in this class changes a value. Unset ints read as 0, strings as null and movie as false.
 */
package com.naver.glink.android.sdk.model;

public class Article extends BaseModel {
    private int articleId;
    private String subject;
    private String writerNickname;
    private String writeDate;
    private int readCount;
    private int commentCount;
    private String thumbnailImage;
    private boolean movie;
    /**
     * Null for articles not delivered by the likes tab, per the getter's note.
     */
    private String likedItDateTime;

    public int getArticleId() {
        return articleId;
    }

    public String getSubject() {
        return subject;
    }

    public String getWriterNickname() {
        return writerNickname;
    }

    public String getWriteDate() {
        return writeDate;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public boolean isMovie() {
        return movie;
    }

    /**
     * 좋아요 탭에서만 온다.
     */
    public String getLikedItDateTime() {
        return likedItDateTime;
    }
}
