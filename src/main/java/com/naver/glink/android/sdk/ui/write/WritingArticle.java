/*
 * Models a post being written or edited: a target menu, an article id, a subject, and an ordered
 * list of Content items where Text holds the body and Image and Video are Attachments. The Builder
 * seeds the list with one empty Text that setText fills. updateFrom later rewrites the menu,
 * subject and contents from a write response. An attachment stops being pending once an upload
 * Response is set or it came from a server article, and toJson turns each item's toMap into one
 * encoded JSON array. The article can be passed in a Parcel, but only each item's text or uri goes
 * with it.
 */
package com.naver.glink.android.sdk.ui.write;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.util.EncodingUtil;
import com.naver.glink.android.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WritingArticle extends BaseModel implements Parcelable {

  /**
   * Number of attachments per page that builder() sets. getPageCount and getAttachmentPage divide
   * by pageSize, so it must stay above zero.
   */
  public static final int DEFAULT_PAGE_SIZE = 4;

  /**
   * build hands this Builder's own contents list to the article, so later addImage or addVideo
   * calls on the same Builder also change that article.
   */
  public static class Builder {
    private final int menuId;
    private final int articleId;
    private String title;
    private List<Content> contents = new ArrayList<Content>();
    private int pageSize;

    Builder(int menuId, int articleId, int pageSize) {
      this.menuId = menuId;
      this.articleId = articleId;
      this.pageSize = pageSize;
      // Slot 0 is always a Text, which lets setText cast it without a check; no Builder method
      // removes or reorders it.
      this.contents.add(new Text(""));
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setText(String text) {
      ((Text) this.contents.get(0)).setText(text);
      return this;
    }

    /**
     * Uri.parse accepts the string as given and does not check that the path exists.
     */
    public Builder addImagePath(String imagePath) {
      return addImage(Uri.parse(imagePath));
    }

    public Builder addImage(Uri uri) {
      contents.add(new Image(uri));
      return this;
    }

    public Builder addVideoPath(String videoPath) {
      return addVideo(Uri.parse(videoPath));
    }

    public Builder addVideo(Uri uri) {
      contents.add(new Video(uri));
      return this;
    }

    public WritingArticle build() {
      WritingArticle a = new WritingArticle();
      a.menuId = menuId;
      a.articleId = articleId;
      a.subject = title;
      a.contents = contents;
      a.pageSize = pageSize;
      return a;
    }
  }


  /**
   * -1 means no menu is chosen; getValidationError rejects it, and updateFrom resets to it when
   * the response has no matching menu.
   */
  private int menuId = -1;
  /**
   * -1 marks a new article (see isNew); any other id from builder(menuId, articleId) means an
   * existing article is being edited.
   */
  private int articleId = -1;
  private String subject;
  private List<Content> contents = new ArrayList<Content>();
  private int pageSize;

  /**
   * Starts a new article with no menu and no article id.
   */
  public static Builder builder() {
    return builder(-1, -1);
  }

  public static Builder builder(int menuId, int articleId) {
    return new Builder(menuId, articleId, DEFAULT_PAGE_SIZE);
  }

  private WritingArticle() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Fields must be read back in exactly this order by createFromParcel. Each Content writes only
   * its text or uri, so server articles and upload responses are dropped and restored attachments
   * count as pending again.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(menuId);
    dest.writeInt(articleId);
    dest.writeString(subject);
    dest.writeInt(pageSize);
    // contents
    dest.writeParcelableArray(contents.toArray(new Content[contents.size()]), flags);
  }

  public static final Parcelable.Creator<WritingArticle> CREATOR = new Parcelable.Creator<WritingArticle>() {
    @Override
    public WritingArticle createFromParcel(Parcel in) {
      WritingArticle a = new WritingArticle();
      a.menuId = in.readInt();
      a.articleId = in.readInt();
      a.subject = in.readString();
      a.pageSize = in.readInt();
      // contents
      List<Content> list = new ArrayList<Content>();
      // Each element is rebuilt through the concrete Text, Image or Video CREATOR recorded in the
      // parcel, then cast back to Content.
      Parcelable[] array = in.readParcelableArray(getClass().getClassLoader());
      for (Parcelable p : array) {
        list.add((Content) p);
      }
      a.contents = list;
      return a;
    }

    @Override
    public WritingArticle[] newArray(int size) {
      return new WritingArticle[size];
    }
  };

  public int getArticleId() {
    return articleId;
  }

  public int getMenuId() {
    return menuId;
  }

  public void setMenuId(int menuId) {
    this.menuId = menuId;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public List<Content> getContents() {
    return contents;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  /**
   * A new article only checks its menu id against the response, falling back to -1 when no such
   * menu exists. An existing article takes the subject, menu and whole contents list from the
   * server copy, mapping mediaType TEXT, IMAGE and MOVIE to Text, Image and Video and skipping any
   * other type.
   */
  public void updateFrom(Responses.WriteArticleResponse response) {
    if (isNew()) {
      Menu menu= response.getMenu(menuId);
      if (menu == null) {
        // invalidate
        menuId = -1;
      } else {
        menuId = menu.getMenuId();
      }
    } else {
      subject = response.property.subject;
      menuId = response.getMenu().getMenuId();
      // contents
      contents = new ArrayList<Content>();
      // An empty resolved list leaves contents empty with no Text item, so getTextContent returns
      // null and validation reports missing contents.
      if (response.property.resolvedArticleList.size() > 0) {
        for (Responses.Property.ResolvedArticle article : response.property.resolvedArticleList) {
          if (TextUtils.equals(article.mediaType, "TEXT")) {
            contents.add(new Text(article));
          } else if (TextUtils.equals(article.mediaType, "IMAGE")) {
            contents.add(new Image(article));
          } else if (TextUtils.equals(article.mediaType, "MOVIE")) {
            contents.add(new Video(article));
          }
        }
      }
    }
  }

  public void addContent(Content content) {
    contents.add(content);
  }

  public void removeContent(Content content) {
    this.contents.remove(content);
  }

  /**
   * indexOf finds the first matching item and set swaps it in place, so order is kept; nothing
   * changes if oldItem is absent.
   */
  public void replaceContent(Content oldItem, Content newItem) {
    int index = this.contents.indexOf(oldItem);
    if (index != -1) {
      this.contents.set(index, newItem);
    }
  }

  public boolean isNew() {
    return articleId == -1;
  }

  /**
   * 에러가 있는지 검사하여 에러 메시지를 반환하고 에러가 없으면 null을 반환.
   */
  public String getValidationError() {
    // Checks run in a fixed order and only the first failure is reported: menu, then subject, then
    // body text.
    if (menuId == -1) {
      return GlinkSdk.getString(R.string.save_error_menu);
    }
    if (StringUtils.isBlank(getSubject())) {
      return GlinkSdk.getString(R.string.save_error_subject);
    }
    if (StringUtils.isBlank(getTextContent())) {
      return GlinkSdk.getString(R.string.save_error_contents);
    }
    return null;
  }

  /**
   * True only when subject, body text and attachments are all empty; TextUtils.isEmpty does not
   * trim, so a subject of spaces already counts as content here, unlike in getValidationError.
   */
  public boolean isEmpty() {
    if (!TextUtils.isEmpty(getSubject())) {
      return false;
    }
    if (!TextUtils.isEmpty(getTextContent())) {
      return false;
    }
    if (!getAttachments().isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Returns the text of the first Text item or null when there is none; any later Text items are
   * ignored.
   */
  String getTextContent() {
    for (Content c : contents) {
      if (c instanceof Text) {
        return ((Text)c).getText();
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call, in contents order.
   */
  public List<Attachment> getAttachments() {
    List<Attachment> result = new ArrayList<WritingArticle.Attachment>();
    for (Content c : contents) {
      if (c instanceof Attachment)
        result.add((Attachment) c);
    }
    return result;
  }

  /**
   * Pending attachments are those neither uploaded (no response) nor loaded from the server (no
   * article), so these are the ones still to upload.
   */
  public List<Attachment> getNewAttachments() {
    List<Attachment> newAttachments = new ArrayList<Attachment>();
    for (Attachment attachment : getAttachments()) {
      if (attachment.isPending()) {
        newAttachments.add(attachment);
      }
    }
    return newAttachments;
  }

  /**
   * Server-loaded images have uri null and are skipped, so only locally added images are returned.
   */
  public List<Image> getImages() {
    List<Image> result = new ArrayList<WritingArticle.Image>();
    for (Attachment attachment : getAttachments()) {
      if (attachment instanceof Image) {
        Image image = (Image) attachment;
        if (image.uri != null)
          result.add(image);
      }
    }
    return result;
  }

  /**
   * Same filter as getImages: only videos with a local uri.
   */
  public List<Video> getVideos() {
    List<Video> result = new ArrayList<WritingArticle.Video>();
    for (Attachment attachment : getAttachments()) {
      if (attachment instanceof Video) {
        Video video = (Video) attachment;
        if (video.uri != null)
          result.add(video);
      }
    }
    return result;
  }

  /**
   * Ceiling division. With pageSize 4, 9 attachments give 9 / 4 = 2 plus 1 for remainder 1, so 3
   * pages; 8 give exactly 2.
   */
  public int getPageCount() {
    int total = getAttachments().size();
    return total / pageSize + (total % pageSize > 0 ? 1 : 0);
  }

  /**
   * Pages outside 0..count-1 give an immutable empty list. Page 2 of 9 with pageSize 4 spans index
   * 8 to min(12, 9) = 9, one item; the subList is a view of a new list, not of contents.
   */
  public List<Attachment> getAttachmentPage(int page) {
    if (page < 0 || page >= getPageCount()) {
      return Collections.emptyList();
    }
    List<Attachment> allAttachments = getAttachments();
    int startIndex = page * pageSize;
    int endIndex = page * pageSize + pageSize;
    if (endIndex >= allAttachments.size()) {
      endIndex = allAttachments.size();
    }
    return allAttachments.subList(startIndex, endIndex);
  }

  /**
   * article is non-null only for items rebuilt from a server response, and the base toMap echoes
   * its three fields back; with no article the map is empty.
   */
  public static abstract class Content extends BaseModel implements Parcelable {
    public final Responses.Property.ResolvedArticle article;

    Content(Responses.Property.ResolvedArticle article) {
      this.article = article;
    }

    Map<String, String> toMap() {
      Map<String, String> map = new HashMap<String, String>();
      if (article != null) {
        map.put("mediaType", article.mediaType);
        map.put("htmlTag", article.htmlTag);
        map.put("param", article.param);
      }
      return map;
    }
  }

  public static abstract class Attachment extends Content {
    /**
     * Upload result set through setResponse; Image and Video cast it to their own response type in
     * toMap.
     */
    Response response;

    Attachment(Responses.Property.ResolvedArticle article) {
      super(article);
    }

    public void setResponse(Response response) {
      this.response = response;
    }

    /**
     * Pending means not yet uploaded and not from the server, so getNewAttachments picks it up.
     */
    boolean isPending() {
      return response == null && article == null;
    }
  }

  public static class Text extends Content {
    String text;

    public Text(String text) {
      super(null);
      this.text = text;
    }

    Text(Responses.Property.ResolvedArticle article) {
      super(article);
      this.text = article.htmlTag;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    /**
     * Always sends the current text as htmlTag with mediaType TEXT, even for a Text built from a
     * server article.
     */
    @Override
    Map<String, String> toMap() {
      Map<String, String> map = new HashMap<String, String>();
      map.put("mediaType", "TEXT");
      map.put("htmlTag", text);
      return map;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(text);
    }

    public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {
      @Override
      public Text createFromParcel(Parcel in) {
        return new Text(in.readString());
      }

      @Override
      public Text[] newArray(int size) {
        return new Text[size];
      }
    };
  }

  /**
   * uri is set only for locally added images; images from a response have uri null and carry
   * article instead.
   */
  public static class Image extends Attachment {
    public final Uri uri;

    public Image(Uri uri) {
      super(null);
      this.uri = uri;
    }

    Image(Responses.Property.ResolvedArticle article) {
      super(article);
      this.uri = null;
    }

    /**
     * Once an upload response is set its values replace the server article's. The cast expects
     * setResponse to have been given an AttachImageResponse, or a ClassCastException is thrown.
     */
    @Override
    Map<String, String> toMap() {
      if (response != null) {
        Responses.AttachImageResponse response = (Responses.AttachImageResponse) this.response;
        Map<String, String> map = new HashMap<String, String>();
        map.put("mediaType", "IMAGE");
        map.put("htmlTag", EncodingUtil.encodeValue(response.imageHtmlTag));
        map.put("param", EncodingUtil.encodeValue(response.attachfiles));
        return map;
      } else {
        return super.toMap();
      }
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(uri, flags);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
      @Override
      public Image createFromParcel(Parcel in) {
        return new Image((Uri) in.readParcelable(getClass().getClassLoader()));
      }

      @Override
      public Image[] newArray(int size) {
        return new Image[size];
      }
    };
  }

  public static class Video extends Attachment {
    public final Uri uri;

    public Video(Uri uri) {
      super(null);
      this.uri = uri;
    }

    Video(Responses.Property.ResolvedArticle article) {
      super(article);
      this.uri = null;
    }

    /**
     * Same as Image.toMap, but the response must be an AttachMovieResponse and mediaType is MOVIE.
     */
    @Override
    Map<String, String> toMap() {
      if (response != null) {
        Responses.AttachMovieResponse response = (Responses.AttachMovieResponse) this.response;
        Map<String, String> map = new HashMap<String, String>();
        map.put("mediaType", "MOVIE");
        map.put("htmlTag", EncodingUtil.encodeValue(response.movieHtmlTag));
        map.put("param", EncodingUtil.encodeValue(response.attachmovielist));
        return map;
      } else {
        return super.toMap();
      }
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(uri, flags);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
      @Override
      public Video createFromParcel(Parcel in) {
        return new Video((Uri) in.readParcelable(getClass().getClassLoader()));
      }

      @Override
      public Video[] newArray(int size) {
        return new Video[size];
      }
    };
  }

  /**
   * Each item contributes one map in contents order. The JSON string is encoded as a whole, on top
   * of the per-value encoding that uploaded attachments already applied in toMap.
   */
  public String toJson() {
    List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    for (Content content : contents) {
      items.add(content.toMap());
    }
    return EncodingUtil.encode(new GsonBuilder().create().toJson(items));
  }
}
