package cafe.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cafe API server: keeps in memory the cafes, menus, members, articles, comments, likes and uploads
 * it is sent, and answers on localhost only the requests the SDK's Requests makes (JSON through Gson), including the
 * article page. Point the SDK at it with the system property glink.server.url = getUrl().
 */
public class CafeServer {
    private static final int PAGE_SIZE = 10;
    private static final int COMMENT_PAGE_SIZE = 20;
    private static final List<String> PROHIBITED_WORDS = Arrays.asList("운영자", "관리자", "admin");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<Integer, Cafe> cafes = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private long lastTime;

    /** A cafe; its settings are set directly by the test or example that seeds it. */
    public static class Cafe {
        public final int cafeId;
        public String cafeName;
        public String cafeUrl;
        public int noticeMenuId = -2;
        public int eventMenuId = -2;
        public boolean loginRequired;
        public boolean joinApproval;
        public final Map<Integer, String> menus = new LinkedHashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<Integer, Post> articles = new LinkedHashMap<>();
        int nextArticleId = 1;
        int nextCommentId = 1;

        Cafe(int cafeId, String cafeName) {
            this.cafeId = cafeId;
            this.cafeName = cafeName;
            this.cafeUrl = "cafe" + cafeId;
        }
    }

    static class Member {
        String id;
        String nickname;
        String gameUserId;
        boolean pending;
        boolean agreed;
        int visits;
    }

    static class Post {
        int id;
        int menuId;
        String writerId;
        String subject;
        List<Map<String, String>> contents;
        long date;
        int reads;
        final Map<String, Long> likes = new LinkedHashMap<>();
        final List<Reply> comments = new ArrayList<>();
    }

    static class Reply {
        int id;
        int refId;
        String writerId;
        String content;
        long date;
    }

    public CafeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Cafe addCafe(int cafeId, String name) {
        Cafe cafe = new Cafe(cafeId, name);
        cafes.put(cafeId, cafe);
        return cafe;
    }

    public synchronized void addMember(int cafeId, String accountId, String nickname) {
        Member member = new Member();
        member.id = accountId;
        member.nickname = nickname;
        member.agreed = true;
        cafes.get(cafeId).members.put(accountId, member);
    }

    public synchronized int addArticle(int cafeId, String accountId, int menuId, String subject, String text) {
        Cafe cafe = cafes.get(cafeId);
        Post post = new Post();
        post.id = cafe.nextArticleId++;
        post.writerId = accountId;
        save(post, menuId, subject, List.of(Map.of("mediaType", "TEXT", "htmlTag", text)));
        cafe.articles.put(post.id, post);
        return post.id;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            Cafe cafe = path.length > 2 && path[1].equals("cafe") ? cafes.get(Integer.valueOf(path[2])) : null;
            if (cafe == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String account = SignInClient.accountOf(auth == null ? null : auth.replace("Bearer ", ""));
            String method = ex.getRequestMethod();
            String[] rest = Arrays.copyOfRange(path, 3, path.length);
            String resource = rest.length == 0 ? "" : rest[0];
            if (resource.equals("articles") && rest.length == 2 && method.equals("GET")) {
                byte[] page = articlePage(cafe, cafe.articles.get(Integer.valueOf(rest[1])), account, params.get("option"));
                send(ex, 200, "text/html; charset=utf-8", page);
                return;
            }
            if (resource.equals("attachments") && method.equals("GET")) {
                send(ex, 200, "application/octet-stream", uploads.get(Integer.parseInt(rest[1])));
                return;
            }
            Object answer;
            switch (resource) {
                case "":
                    answer = cafeJson(cafe);
                    break;
                case "articles":
                    answer = articles(cafe, method, rest, account, params);
                    break;
                case "write":
                    answer = writeForm(cafe, account, Integer.parseInt(params.get("articleId")));
                    break;
                case "attachments":
                    answer = upload(cafe, account, rest[1], body);
                    break;
                case "nickname":
                    int code = nicknameCode(cafe, params.get("nickname"), account);
                    answer = map("messageCode", code, "available", code == 200);
                    break;
                case "members":
                    answer = members(cafe, method, rest, account, params);
                    break;
                default:
                    answer = null;
            }
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object articles(Cafe cafe, String method, String[] rest, String account, Map<String, String> params) {
        if (rest.length == 1) {
            if (method.equals("GET")) {
                List<Object> list = new ArrayList<>();
                List<Post> posts = new ArrayList<>(cafe.articles.values());
                posts.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
                for (Post post : posts) {
                    list.add(articleJson(cafe, post, null));
                }
                return map("articles", list);
            }
            return saveArticle(cafe, new Post(), account, params);
        }
        Post post = cafe.articles.get(Integer.valueOf(rest[1]));
        if (post == null) {
            return error("general", "삭제되었거나 없는 글입니다.");
        }
        String sub = rest.length > 2 ? rest[2] : "";
        if (sub.equals("meta")) {
            Member member = cafe.members.get(account);
            return map("isCafeMember", memberError(cafe, account) == null, "nickname", member == null ? null : member.nickname);
        }
        if (sub.equals("comments") && method.equals("GET")) {
            int page = Integer.parseInt(params.get("page"));
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * COMMENT_PAGE_SIZE; i < Math.min(post.comments.size(), page * COMMENT_PAGE_SIZE); i++) {
                list.add(commentJson(cafe, post, post.comments.get(i), account));
            }
            return result(map("page", page, "lastPage", page * COMMENT_PAGE_SIZE >= post.comments.size(), "comments", list));
        }
        Object denied = memberError(cafe, account);
        if (denied != null) {
            return denied;
        }
        switch (sub) {
            case "":
                if (!post.writerId.equals(account)) {
                    return error("general", "글쓴이만 고치거나 지울 수 있습니다.");
                }
                if (method.equals("DELETE")) {
                    cafe.articles.remove(post.id);
                    return map("success", true);
                }
                return saveArticle(cafe, post, account, params);
            case "likes":
                if (post.likes.remove(account) == null) {
                    post.likes.put(account, now());
                }
                return result(map("liked", post.likes.containsKey(account), "likeCount", post.likes.size()));
            default:
                return comment(cafe, post, method, rest.length > 3 ? Integer.valueOf(rest[3]) : null, account, params);
        }
    }

    private Object comment(Cafe cafe, Post post, String method, Integer commentId, String account, Map<String, String> params) {
        Reply reply = null;
        if (commentId == null) {
            reply = new Reply();
            reply.id = cafe.nextCommentId++;
            reply.refId = Integer.parseInt(params.get("refCommentId"));
            reply.writerId = account;
            reply.date = now();
        } else {
            for (Reply r : post.comments) {
                reply = r.id == commentId ? r : reply;
            }
            if (reply == null || !reply.writerId.equals(account) && !(method.equals("DELETE") && post.writerId.equals(account))) {
                return error("general", "댓글을 고치거나 지울 수 없습니다.");
            }
        }
        if (method.equals("DELETE")) {
            post.comments.remove(reply);
            return result(map("commentId", reply.id));
        }
        if (params.getOrDefault("content", "").trim().isEmpty()) {
            return error("general", "댓글 내용을 입력해 주세요.");
        }
        reply.content = params.get("content");
        if (commentId == null) {
            post.comments.add(reply);
        }
        return result(commentJson(cafe, post, reply, account));
    }

    private Object saveArticle(Cafe cafe, Post post, String account, Map<String, String> params) {
        Object denied = memberError(cafe, account);
        if (denied != null) {
            return denied;
        }
        int menuId = Integer.parseInt(params.get("menuId"));
        String subject = params.get("subject");
        if (!cafe.menus.containsKey(menuId) || subject == null || subject.trim().isEmpty()) {
            return error("general", "게시판과 제목을 확인해 주세요.");
        }
        List<Map<String, String>> contents = gson.fromJson(params.get("contents"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
        if (post.writerId == null) {
            post.id = cafe.nextArticleId++;
            post.writerId = account;
            cafe.articles.put(post.id, post);
        }
        save(post, menuId, subject, contents);
        return map("articleId", post.id);
    }

    private void save(Post post, int menuId, String subject, List<Map<String, String>> contents) {
        post.menuId = menuId;
        post.subject = subject;
        post.contents = contents;
        post.date = post.date == 0 ? now() : post.date;
    }

    private Object writeForm(Cafe cafe, String account, int articleId) {
        Object denied = memberError(cafe, account);
        if (denied != null) {
            return denied;
        }
        List<Object> menus = new ArrayList<>();
        cafe.menus.forEach((id, name) -> menus.add(map("menuId", id, "menuName", name)));
        Post post = cafe.articles.get(articleId);
        if (articleId != -1 && (post == null || !post.writerId.equals(account))) {
            return error("general", "글쓴이만 고칠 수 있습니다.");
        }
        return map("menus", menus, "property", post == null ? null
                : map("menuId", post.menuId, "subject", post.subject, "resolvedArticleList", post.contents));
    }

    private Object upload(Cafe cafe, String account, String kind, byte[] body) {
        Object denied = memberError(cafe, account);
        if (denied != null) {
            return denied;
        }
        uploads.add(body);
        String id = String.valueOf(uploads.size() - 1);
        String url = fileUrl(cafe, id);
        return kind.equals("image") ? map("imageHtmlTag", "<img src=\"" + url + "\">", "attachfiles", id)
                : map("movieHtmlTag", "<video src=\"" + url + "\" controls></video>", "attachmovielist", id);
    }

    private Object members(Cafe cafe, String method, String[] rest, String account, Map<String, String> params) {
        if (account == null) {
            return error("general", "로그인이 필요합니다.");
        }
        if (rest.length == 1) {
            return join(cafe, account, params);
        }
        boolean me = rest[1].equals("me") || rest[1].equals(account);
        if (me && memberError(cafe, account) != null) {
            return memberError(cafe, account);
        }
        Member member = cafe.members.get(me ? account : rest[1]);
        if (member == null || member.pending) {
            return error("general", "회원 정보가 없습니다.");
        }
        if (method.equals("POST")) {
            int code = nicknameCode(cafe, params.get("nickname"), account);
            if (!me || code != 200) {
                return error("general", me ? nicknameMessage(code) : "내 닉네임만 바꿀 수 있습니다.");
            }
            member.nickname = params.get("nickname");
            return map();
        }
        List<Post> posts = tabPosts(cafe, member.id, params.get("tab"));
        int from = 0;
        if (params.containsKey("page")) {
            from = (Integer.parseInt(params.get("page")) - 1) * PAGE_SIZE;
        } else if (params.containsKey("lastLikedItDateTime")) {
            long last = Long.parseLong(params.get("lastLikedItDateTime"));
            while (from < posts.size() && posts.get(from).likes.get(member.id) >= last) {
                from++;
            }
        } else if (!"-1".equals(params.getOrDefault("lastArticleId", "-1"))) {
            int last = Integer.parseInt(params.get("lastArticleId"));
            while (from < posts.size() && posts.get(from).id >= last) {
                from++;
            }
        }
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(posts.size(), from + PAGE_SIZE); i++) {
            page.add(articleJson(cafe, posts.get(i), "L".equals(params.get("tab")) ? member.id : null));
        }
        if (rest.length > 2) {
            return map("articles", page, "metadata", map("totalCount", posts.size(), "isLastPage", from + PAGE_SIZE >= posts.size()));
        }
        if (me) {
            member.visits++;
        }
        int comments = 0;
        for (Post post : cafe.articles.values()) {
            for (Reply reply : post.comments) {
                comments += reply.writerId.equals(member.id) ? 1 : 0;
            }
        }
        return map("memberId", member.id, "nickname", member.nickname, "memberLevelName", "일반회원", "visitCount", member.visits,
                "articleCount", map("write", tabPosts(cafe, member.id, "W").size(), "comment", comments), "articles", page);
    }

    /**
     * W: written, newest first; C: commented on, latest comment first; L: liked, latest like first.
     */
    private List<Post> tabPosts(Cafe cafe, String memberId, String tab) {
        List<Post> posts = new ArrayList<>();
        Map<Post, Long> order = new HashMap<>();
        for (Post post : cafe.articles.values()) {
            long key = -1;
            if ("W".equals(tab) && post.writerId.equals(memberId)) {
                key = post.id;
            } else if ("L".equals(tab) && post.likes.containsKey(memberId)) {
                key = post.likes.get(memberId);
            }
            for (Reply reply : post.comments) {
                key = "C".equals(tab) && reply.writerId.equals(memberId) ? Math.max(key, reply.date) : key;
            }
            if (key >= 0) {
                posts.add(post);
                order.put(post, key);
            }
        }
        posts.sort(Comparator.comparing((Post p) -> order.get(p)).reversed());
        return posts;
    }

    private Object join(Cafe cafe, String account, Map<String, String> params) {
        Member member = cafe.members.get(account);
        int code = nicknameCode(cafe, params.get("nickname"), account);
        if (member != null && (member.pending || member.agreed)) {
            return error("general", member.pending ? "가입 승인을 기다리고 있습니다." : "이미 가입한 회원입니다.");
        } else if (code != 200) {
            return error("general", nicknameMessage(code));
        }
        if (member == null) {
            member = new Member();
            member.id = account;
            member.pending = cafe.joinApproval;
            cafe.members.put(account, member);
        }
        member.nickname = params.get("nickname");
        member.gameUserId = params.get("gameUserId");
        member.agreed = Boolean.parseBoolean(params.get("agreeTerms"));
        return map("success", true);
    }

    private Object memberError(Cafe cafe, String account) {
        Member member = cafe.members.get(account);
        if (account == null) {
            return error("general", "로그인이 필요합니다.");
        } else if (member == null) {
            return error("need_join", "카페 회원이 아닙니다. 가입해 주세요.");
        } else if (member.pending) {
            return error("pending_join", "가입 승인을 기다리고 있습니다.");
        } else if (!member.agreed) {
            return error("agree_terms", "카페 약관에 동의해 주세요.");
        }
        return null;
    }

    /**
     * 200 available, 400 malformed, 401 taken by another member, 402 has a prohibited word.
     */
    private int nicknameCode(Cafe cafe, String nickname, String account) {
        if (nickname == null || !nickname.matches("[가-힣a-zA-Z0-9]{2,}") || nickname.getBytes(Charset.forName("EUC-KR")).length > 20) {
            return 400;
        }
        for (String word : PROHIBITED_WORDS) {
            if (nickname.toLowerCase().contains(word)) {
                return 402;
            }
        }
        for (Member member : cafe.members.values()) {
            if (nickname.equals(member.nickname) && !member.id.equals(account)) {
                return 401;
            }
        }
        return 200;
    }

    private static String nicknameMessage(int code) {
        return code == 401 ? "이미 사용 중인 닉네임입니다." : code == 402 ? "금지어가 포함된 닉네임입니다." : "사용할 수 없는 닉네임입니다.";
    }

    private Map<String, Object> cafeJson(Cafe cafe) {
        int members = 0;
        for (Member member : cafe.members.values()) {
            members += member.pending ? 0 : 1;
        }
        return map("cafeId", cafe.cafeId, "cafeName", cafe.cafeName, "cafeUrl", cafe.cafeUrl, "memberCount", members,
                "noticeMenuId", cafe.noticeMenuId, "eventMenuId", cafe.eventMenuId, "loginRequired", cafe.loginRequired);
    }

    private Map<String, Object> articleJson(Cafe cafe, Post post, String likedBy) {
        String thumbnail = null;
        boolean movie = false;
        for (Map<String, String> content : post.contents) {
            if ("IMAGE".equals(content.get("mediaType")) && thumbnail == null) {
                thumbnail = fileUrl(cafe, decode(content.get("param")));
            }
            movie |= "MOVIE".equals(content.get("mediaType"));
        }
        return map("articleId", post.id, "subject", post.subject, "writerNickname", nickname(cafe, post.writerId),
                "writeDate", new SimpleDateFormat("yyyy.MM.dd.").format(new Date(post.date)), "readCount", post.reads,
                "commentCount", post.comments.size(), "thumbnailImage", thumbnail, "movie", movie,
                "likedItDateTime", likedBy == null ? null : String.valueOf(post.likes.get(likedBy)));
    }

    private Map<String, Object> commentJson(Cafe cafe, Post post, Reply reply, String account) {
        return map("id", reply.id, "refCommentId", reply.refId, "writerId", reply.writerId,
                "writerNickname", nickname(cafe, reply.writerId), "content", reply.content,
                "mine", reply.writerId.equals(account), "isWriter", reply.writerId.equals(post.writerId));
    }

    private static String nickname(Cafe cafe, String memberId) {
        Member member = cafe.members.get(memberId);
        return member == null ? memberId : member.nickname;
    }

    private String fileUrl(Cafe cafe, String uploadId) {
        return getUrl() + "/cafe/" + cafe.cafeId + "/attachments/" + uploadId;
    }

    private static final String SCRIPT = """
            function e(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/"/g,'&quot;')}
            function q(s){return encodeURIComponent(s)}
            function row(c){return '<p id="c'+c.id+'">'+(c.refCommentId>0?'&#8627; ':'')
             +'<a href="glink://goProfile?userId='+q(c.writerId)+'&isWriter='+c.isWriter+'">'+e(c.writerNickname)+'</a> '+e(c.content)
             +' <a href="glink://createComment?refCommentId='+c.id+'&targetMemberId='+q(c.writerId)+'">답글</a>'
             +(c.mine?' <a href="glink://updateComment?commentId='+c.id+'&content='+q(c.content)+'">수정</a>'
             +' <a href="glink://deleteComment?commentId='+c.id+'">삭제</a>':'')+'</p>'}
            function likeIt(r){document.getElementById('likes').textContent=r.likeCount}
            function listComments(r){var d=document.getElementById('comments'),m=document.getElementById('more');
             if(r.page==1)d.innerHTML='';d.insertAdjacentHTML('beforeend',r.comments.map(row).join(''));
             m.href='glink://readComments?page='+(r.page+1);m.style.display=r.lastPage?'none':''}
            function addComment(c){document.getElementById('comments').insertAdjacentHTML('beforeend',row(c))}
            function modifyComment(c){document.getElementById('c'+c.id).outerHTML=row(c)}
            function removeComment(r){var n=document.getElementById('c'+r.commentId);if(n)n.parentNode.removeChild(n)}
            """;

    /**
     * The article page with a glink:// link for each action the SDK handles, and the functions it calls back.
     */
    private byte[] articlePage(Cafe cafe, Post post, String account, String option) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><script>" + SCRIPT + "</script></head><body class=\""
                + esc(option) + "\"><p><a href=\"glink://back\">목록</a></p>");
        if (cafe.loginRequired && account == null) {
            html.append("<p>{\"error_code\":\"024\"} 로그인이 필요합니다. <a href=\"glink://login\">로그인</a></p>");
        } else if (post == null) {
            html.append("<p>삭제되었거나 없는 글입니다.</p>");
        } else {
            post.reads++;
            html.append("<h3>").append(esc(post.subject)).append("</h3><p><a href=\"glink://goProfile?userId=")
                    .append(enc(post.writerId)).append("&isWriter=true\">").append(esc(nickname(cafe, post.writerId)))
                    .append("</a> 조회 ").append(post.reads).append("</p><div>");
            List<String> images = new ArrayList<>();
            for (Map<String, String> content : post.contents) {
                if ("IMAGE".equals(content.get("mediaType"))) {
                    images.add("&imgUrl=" + enc(fileUrl(cafe, decode(content.get("param")))));
                }
            }
            int image = 0;
            for (Map<String, String> content : post.contents) {
                String tag = content.get("htmlTag");
                if ("TEXT".equals(content.get("mediaType"))) {
                    html.append("<p>").append(esc(tag).replaceAll("(https?://[^\\s<]+)", "<a href=\"$1\">$1</a>")
                            .replace("\n", "<br>")).append("</p>");
                } else if ("IMAGE".equals(content.get("mediaType"))) {
                    html.append("<p><a href=\"glink://showArticlePhotoList?index=").append(image++)
                            .append(String.join("", images)).append("\">").append(decode(tag)).append("</a></p>");
                } else {
                    html.append("<p>").append(decode(tag)).append("</p>");
                }
            }
            html.append("</div><p><a href=\"glink://likeIt\">좋아요 <span id=\"likes\">").append(post.likes.size()).append("</span></a>");
            if (post.writerId.equals(account)) {
                html.append(" <a href=\"glink://updateArticle\">수정</a> <a href=\"glink://deleteArticle\">삭제</a>");
            }
            if (post.menuId == cafe.eventMenuId) {
                html.append(" <a href=\"glink://voteSuccess\">투표</a>");
            }
            if (account == null) {
                html.append(" <a href=\"glink://login\">로그인</a>");
            } else if (!cafe.members.containsKey(account)) {
                html.append(" <a href=\"glink://joinCafe\">카페 가입</a>");
            }
            html.append("</p><div id=\"comments\"></div><p><a id=\"more\" href=\"glink://readComments?page=1\">댓글 보기</a>"
                    + " <a href=\"glink://createComment\">댓글 쓰기</a></p>"
                    + "<script>location.href='glink://readComments?page=1'</script>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static Map<String, Object> result(Object returnValue) {
        return map("success", true, "returnValue", returnValue);
    }

    private static Map<String, Object> error(String code, String message) {
        return map("error", map("code", code, "errorMessage", message));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String enc(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
