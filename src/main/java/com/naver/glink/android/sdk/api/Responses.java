/*
 * Holds the Gson targets for the cafe API responses. Gson matches JSON keys to these field names,
 * so a renamed field stops being filled. Keys missing from the JSON leave the Java defaults of 0,
 * false or null. Every class extends Response, so a failing reply also fills error.
 */
package com.naver.glink.android.sdk.api;

import com.google.gson.JsonElement;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;

import java.util.List;

/**
 * API 응답들.
 */
public class Responses {
    public static class CafeResponse extends Response {
        public int cafeId;
        public String cafeName;
        public String cafeUrl;
        public String imageUrl;
        public String backgroundImageUrl;
        public int memberCount;
        /**
         * -2: 카페에 메뉴가 설정되지 않음
         */
        public int noticeMenuId;
        public int eventMenuId;
        public boolean loginRequired;
    }

    public static class ArticlesResponse extends Response {
        public List<Article> articles;
    }

    public static class SuccessResponse extends Response {
        public boolean success;
    }

    /**
     * returnValue는 글 화면의 스크립트 함수에 그대로 넘긴다.
     */
    public static class ReturnValueResponse extends SuccessResponse {
        /**
         * Kept as a JsonElement so that any JSON shape can be passed through unchanged.
         */
        public JsonElement returnValue;
    }

    public static class ArticleLikesResponse extends ReturnValueResponse {
    }

    public static class CommentsResponse extends ReturnValueResponse {
    }

    public static class CommentResponse extends ReturnValueResponse {
    }

    public static class CommentDeleteResponse extends ReturnValueResponse {
    }

    public static class ArticleMetaDataResponse extends Response {
        public boolean isCafeMember;
        public String nickname;
    }

    public static class Property {
        public int menuId;
        public String subject;
        /**
         * Each entry pairs a media type with an HTML tag and a parameter for one part of the
         * article body.
         */
        public List<ResolvedArticle> resolvedArticleList;

        public static class ResolvedArticle {
            public String mediaType;
            public String htmlTag;
            public String param;
        }
    }

    public static class WriteArticleResponse extends Response {
        public List<Menu> menus;
        public Property property;

        public Menu getMenu(int menuId) {
            // Searches in order and returns the first menu with a matching id, or null when none
            // matches.
            for (Menu menu : menus) {
                if (menu.getMenuId() == menuId) {
                    return menu;
                }
            }
            return null;
        }

        /**
         * 수정하는 글의 게시판.
         */
        public Menu getMenu() {
            // Uses the menu id from property, which needs property to be present in the response.
            return getMenu(property.menuId);
        }
    }

    public static class AttachImageResponse extends Response {
        public String imageHtmlTag;
        public String attachfiles;
    }

    public static class AttachMovieResponse extends Response {
        public String movieHtmlTag;
        public String attachmovielist;
    }

    public static class AvailableResponse extends Response {
        /**
         * The server returns a message code together with the availability flag.
         */
        public int messageCode;
        public boolean available;
    }

    public static class JoinResponse extends SuccessResponse {
    }

    public static class MemberResponse extends Response {
        public String memberId;
        public String nickname;
        public String profileImage;
        public String backgroundImage;
        public String memberLevelName;
        public int visitCount;
        public ArticleCount articleCount;
        public List<Article> articles;

        public static class ArticleCount {
            /**
             * Counts of the member's articles and comments.
             */
            public int write;
            public int comment;
        }
    }

    public static class MemberArticlesResponse extends Response {
        public List<Article> articles;
        public Metadata metadata;

        public static class Metadata {
            public int totalCount;
            /**
             * Tells the caller whether more pages can be requested after this one.
             */
            public boolean isLastPage;
        }
    }
}
