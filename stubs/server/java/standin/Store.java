// Part of the stand-in for the app's backend: all state, in memory, and the views the areas share.
package standin;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final long DAY = 86400000L;

    final Web web = new Web();
    private final SecureRandom random = new SecureRandom();

    // seed: only what no screen of the app can create
    final J version;
    final List<J> categories, stars, tags, news, videos, albums, images, times, artists, posts, adverts, notices;

    // state made by the app's calls
    final List<J> members = new ArrayList<>();
    final List<J> topics = new ArrayList<>();
    final List<J> comments = new ArrayList<>();
    final List<J> collects = new ArrayList<>();
    final List<J> notes = new ArrayList<>();
    final List<J> sms = new ArrayList<>();
    final List<J> diaries = new ArrayList<>();
    final List<J> corrections = new ArrayList<>();
    final Map<String, Long> keys = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Long, LinkedHashMap<Long, Long>> joins = new HashMap<>();
    final Map<String, long[]> signs = new HashMap<>();
    /** Sets of member ids under "kind|target": like, follow, buy, gone, bless, sub, op, seen, read, hide. */
    private final Map<String, LinkedHashSet<Long>> sets = new HashMap<>();
    /** Times under "kind|member|target": social account read times, push settings. */
    final Map<String, Long> stamps = new HashMap<>();
    private long nextId = 10000;
    private long lastTick;

    Store(J seed) {
        version = seed.get("version") instanceof J ? (J) seed.get("version") : new J();
        categories = seed.objs("categories");
        stars = seed.objs("stars");
        tags = seed.objs("tags");
        news = timed(seed.objs("news"));
        videos = timed(seed.objs("videos"));
        albums = timed(seed.objs("albums"));
        times = timed(seed.objs("times"));
        artists = seed.objs("artists");
        posts = timed(seed.objs("posts"));
        adverts = seed.objs("adverts");
        notices = timed(seed.objs("notices"));
        images = new ArrayList<>();
        for (J a : albums) {
            for (J img : a.objs("images")) {
                images.add(img.with("albumId", a.l("albumId")).with("renrodexId", a.l("renrodexId")));
            }
        }
    }

    /** Turns the seed's "time" ("yyyy-MM-dd HH:mm") into epoch ms under "t". */
    private static List<J> timed(List<J> list) {
        for (J j : list) {
            j.put("t", LocalDateTime.parse(j.s("time").replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        return list;
    }

    static long now() {
        return Instant.now().toEpochMilli();
    }

    /** Now, but always later than the last tick: a unique sort key for new content. */
    long tick() {
        lastTick = Math.max(now(), lastTick + 1);
        return lastTick;
    }

    long id() {
        return ++nextId;
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    String newKey() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    // ---- lookups

    static J find(List<J> list, String key, long id) {
        for (J j : list) {
            if (j.l(key) == id && !j.containsKey("deleted")) {
                return j;
            }
        }
        return null;
    }

    /** The records of one star (all when starId is 0). */
    static List<J> ofStar(List<J> list, long starId) {
        List<J> out = new ArrayList<>();
        for (J j : list) {
            if (starId <= 0 || j.l("renrodexId") == starId) {
                out.add(j);
            }
        }
        return out;
    }

    /** A page of one star's records (all when starId is 0), descending by key, below the cursor (0 = from the top). */
    static List<J> starPage(List<J> list, long starId, String key, long since, int size) {
        return below(sortDesc(ofStar(list, starId), key), key, since, size);
    }

    J member(long id) {
        return find(members, "memberId", id);
    }

    J star(long id) {
        return find(stars, "renrodexId", id);
    }

    J topic(long id) {
        return find(topics, "topicId", id);
    }

    J time(int type, long id) {
        J t = find(times, "timeId", id);
        return t != null && (type <= 0 || t.i("type") == type) ? t : null;
    }

    /** The caller, or null when the loginKey is empty or unknown. */
    J me(Req r) {
        Long id = keys.get(r.s("loginKey"));
        return id == null ? null : member(id);
    }

    /** The caller; 101 without a valid loginKey. */
    J need(Req r) {
        J m = me(r);
        if (m == null) {
            throw Area.fail(101);
        }
        return m;
    }

    static long id(J m) {
        return m == null ? 0 : m.l("memberId");
    }

    // ---- sets of members under a kind and a target ("topic:3", "time:1:7", "comment:12", "member:5" ...)

    private LinkedHashSet<Long> set(String kind, String target) {
        return sets.computeIfAbsent(kind + "|" + target, k -> new LinkedHashSet<>());
    }

    boolean in(String kind, String target, J m) {
        return m != null && set(kind, target).contains(id(m));
    }

    int flag(String kind, String target, J m) {
        return in(kind, target, m) ? 1 : 0;
    }

    /** Adds or removes the member; true when that changed anything. */
    boolean put(String kind, String target, J m, boolean on) {
        return on ? set(kind, target).add(id(m)) : set(kind, target).remove(id(m));
    }

    int count(String kind, String target) {
        return set(kind, target).size();
    }

    List<Long> who(String kind, String target) {
        return new ArrayList<>(set(kind, target));
    }

    // ---- paging

    static List<J> sortDesc(List<J> list, String key) {
        List<J> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((J j) -> j.l(key)).reversed());
        return out;
    }

    /** From a list sorted descending by key: the items strictly below the cursor (0 = from the top). */
    static List<J> below(List<J> sorted, String key, long since, int size) {
        List<J> out = new ArrayList<>();
        for (J j : sorted) {
            if (since > 0 && j.l(key) >= since) {
                continue;
            }
            if (out.size() >= size) {
                break;
            }
            out.add(j);
        }
        return out;
    }

    static <T> List<T> pageNo(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- members, stars, follows, sign-ins

    LinkedHashMap<Long, Long> joined(J m) {
        return joins.computeIfAbsent(id(m), k -> new LinkedHashMap<>());
    }

    int fans(long starId) {
        int n = 0;
        for (LinkedHashMap<Long, Long> j : joins.values()) {
            n += j.containsKey(starId) ? 1 : 0;
        }
        return n;
    }

    /** Current run of daily sign-ins (0 once a day was missed). */
    int streak(J m, long starId) {
        long[] s = m == null ? null : signs.get(id(m) + ":" + starId);
        return s != null && s[0] >= today() - 1 ? (int) s[1] : 0;
    }

    boolean signedToday(J m, long starId) {
        long[] s = m == null ? null : signs.get(id(m) + ":" + starId);
        return s != null && s[0] == today();
    }

    J starView(J s, J me) {
        long sid = s.l("renrodexId");
        Long joinTime = me == null ? null : joined(me).get(sid);
        int fans = fans(sid);
        return J.of("renrodexId", sid, "renrodexName", s.s("renrodexName"), "appLogo", s.s("appLogo"),
                "appLogoUrl", s.s("appLogoUrl"), "categoryId", s.l("categoryId"),
                "isJoin", joinTime != null ? 1 : 0, "joinTime", joinTime == null ? "" : String.valueOf(joinTime),
                "days", joinTime == null ? 0 : (now() - joinTime) / DAY + 1,
                "renrodexUserCount", fans, "fansCount", fans,
                "countinueDays", streak(me, sid), "isSign", signedToday(me, sid) ? 1 : 0);
    }

    String starName(long sid) {
        J s = star(sid);
        return s == null ? "" : s.s("renrodexName");
    }

    /** 0 none, 1 a follows b, 2 both follow each other. */
    int followStatus(J a, J b) {
        if (a == null || b == null || !in("follow", "member:" + id(b), a)) {
            return 0;
        }
        return in("follow", "member:" + id(a), b) ? 2 : 1;
    }

    List<J> following(J m) {
        List<J> out = new ArrayList<>();
        for (J other : members) {
            if (in("follow", "member:" + id(other), m)) {
                out.add(other);
            }
        }
        return out;
    }

    List<J> topicsOf(long memberId, long starId) {
        List<J> out = new ArrayList<>();
        for (J t : topics) {
            if (!t.containsKey("deleted") && (memberId == 0 || t.l("memberId") == memberId)
                    && (starId <= 0 || t.l("renrodexId") == starId)) {
                out.add(t);
            }
        }
        return sortDesc(out, "t");
    }

    J memberView(J m, J me) {
        J v = J.of("memberId", id(m), "memberNickname", m.s("memberNickname"), "memberHeadImg", m.s("memberHeadImg"),
                "sex", m.i("sex"), "bry", m.s("bry"), "province", m.s("province"), "city", m.s("city"), "area", m.s("area"),
                "intruduce", m.s("intruduce"), "qq", m.s("qq"), "weibo", m.s("weibo"), "likeStar", m.s("likeStar"),
                "fans", count("follow", "member:" + id(m)), "favor", following(m).size(),
                "topicCount", topicsOf(id(m), 0).size());
        if (me != null && id(me) == id(m)) {
            int[] u = unread(m);
            v.put("messageCount", u[0] + u[1] + u[2] + u[3] + u[4]);
        }
        return v;
    }

    // ---- content views, with the caller's flags

    J collectOf(J me, String target) {
        for (J c : collects) {
            if (c.l("memberId") == id(me) && c.s("target").equals(target)) {
                return c;
            }
        }
        return null;
    }

    int commentCount(String target) {
        int n = 0;
        for (J c : comments) {
            n += c.s("target").equals(target) && !c.containsKey("deleted") ? 1 : 0;
        }
        return n;
    }

    J topicView(J t, J me) {
        long tid = t.l("topicId");
        String target = "topic:" + tid;
        J owner = member(t.l("memberId"));
        J tag = find(tags, "tagId", t.l("tagId"));
        List<String> imgs = t.strs("images");
        List<J> imgList = new ArrayList<>();
        for (int k = 0; k < imgs.size(); k++) {
            imgList.add(J.of("imgId", tid * 10 + k + 1, "topicId", tid, "imgUrl", imgs.get(k)));
        }
        int[] d = web.dims(imgs.isEmpty() ? null : imgs.get(0));
        return J.of("topicId", tid, "renrodexId", t.l("renrodexId"), "memberId", t.l("memberId"),
                "memberNickname", owner == null ? "" : owner.s("memberNickname"),
                "memberHeadImg", owner == null ? "" : owner.s("memberHeadImg"),
                "title", t.s("title"), "content", t.s("content"), "tagId", tag == null ? 0 : tag.l("tagId"),
                "tagName", tag == null ? "" : tag.s("content"), "from", starName(t.l("renrodexId")),
                "createTime", t.s("t"), "sortTime", t.l("t"), "favorCount", count("like", target),
                "replyCount", commentCount(target), "isSupport", flag("like", target, me),
                "isCollect", collectOf(me, target) != null ? 1 : 0, "ynTop", t.i("ynTop"),
                "img2", imgs, "imgList", imgList, "width", d[0], "height", d[1]);
    }

    J newsView(J n, J me) {
        String target = "news:" + n.l("newsId");
        List<String> imgs = n.strs("contentImg");
        int[] d = web.dims(n.s("imgUrl"));
        J v = J.of("newsId", n.l("newsId"), "renrodexId", n.l("renrodexId"), "title", n.s("title"),
                "summary", n.s("summary"), "content", n.s("content"), "imgUrl", n.s("imgUrl"), "contentImg", imgs,
                "width", d[0], "heigth", d[1], "videoUrl", n.s("videoUrl"), "source", n.s("source"),
                "createTime", n.s("t"), "sortTime", n.l("t"), "praiseCount", count("like", target),
                "commentCount", commentCount(target), "ynPraise", flag("like", target, me));
        if (collectOf(me, target) != null) {
            v.put("collect", 1);
        }
        return v;
    }

    J videoView(J vd, J me) {
        String target = "video:" + vd.l("videoId");
        J v = J.of("videoId", vd.l("videoId"), "renrodexId", vd.l("renrodexId"), "title", vd.s("title"),
                "logoUrl", vd.s("logoUrl"), "videoUrl", vd.s("videoUrl"), "source", vd.s("source"),
                "publishTime", vd.s("t"), "praiseCount", count("like", target), "commentCount", commentCount(target),
                "ynPraise", flag("like", target, me));
        if (collectOf(me, target) != null) {
            v.put("collect", 1);
        }
        return v;
    }

    List<J> imagesOf(long albumId) {
        List<J> out = new ArrayList<>();
        for (J img : images) {
            if (img.l("albumId") == albumId) {
                out.add(img);
            }
        }
        return out;
    }

    J imageView(J img, J me) {
        String target = "image:" + img.l("imageId");
        J album = find(albums, "albumId", img.l("albumId"));
        J c = collectOf(me, target);
        return J.of("imageId", img.l("imageId"), "imageUrl", img.s("imageUrl"), "isCollected", c != null ? 1 : 0,
                "isLiked", flag("like", target, me), "likes", count("like", target), "collectId", c == null ? 0 : c.l("collectId"),
                "photoName", album.s("photoName"), "imageNum", imagesOf(album.l("albumId")).size(), "photoID", album.l("albumId"));
    }

    J photoView(J a) {
        List<J> imgs = imagesOf(a.l("albumId"));
        String cover = imgs.isEmpty() ? "" : imgs.get(0).s("imageUrl");
        return J.of("photoID", a.l("albumId"), "photoName", a.s("photoName"), "imageNum", imgs.size(),
                "image", J.of("imageUrl", cover));
    }

    static String timeTarget(J t) {
        return "time:" + t.i("type") + ":" + t.l("timeId");
    }

    List<J> pics(J t) {
        List<J> out = new ArrayList<>();
        for (String url : t.strs("pics")) {
            out.add(J.of("imgUrl", url));
        }
        return out;
    }

    List<J> videosOf(J t) {
        List<J> out = new ArrayList<>();
        for (J v : t.objs("videos")) {
            out.add(J.of("sourceId", t.l("timeId"), "videoId", v.l("videoId"), "videoUrl", v.s("videoUrl"),
                    "videoLogoUrl", v.s("videoLogoUrl"), "type", t.i("type")));
        }
        return out;
    }

    J concertView(J t, J me) {
        String target = timeTarget(t);
        return J.of("concertId", t.l("timeId"), "renrodexId", t.l("renrodexId"), "title", t.s("title"),
                "content", t.s("content"), "startTime", t.s("t"), "place", t.s("place"),
                "posterLargeUrl", t.s("posterUrl"), "logoUrl", t.s("logoUrl"), "coverImg", List.of(t.s("posterUrl")),
                "contentImg", t.strs("pics"), "status", t.l("t") > now() ? 1 : 0, "picList", pics(t),
                "videoList", videosOf(t), "ynCollect", collectOf(me, target) != null ? 1 : 0,
                "ynGone", flag("gone", target, me), "ynSubscription", flag("sub", target, me),
                "ynPraise", flag("like", target, me));
    }

    // ---- notices to members (praise, comment, attention) and unread counters

    /** Adds a notice for member `to` unless `to` made it. */
    void note(long to, J from, String box, J fields) {
        if (to == 0 || to == id(from) || member(to) == null) {
            return;
        }
        notes.add(fields.with("messageId", id()).with("to", to).with("from", id(from)).with("box", box).with("t", tick()));
    }

    List<J> sysNotices(J me) {
        List<J> out = new ArrayList<>();
        for (J n : notices) {
            boolean mine = n.l("renrodexId") == 0 || joined(me).containsKey(n.l("renrodexId"));
            if (mine && !in("hide", "notice:" + n.l("messageId"), me)) {
                out.add(n);
            }
        }
        return sortDesc(out, "messageId");
    }

    /** Unread {system, comment, attention, praise, private} for a member. */
    int[] unread(J me) {
        int[] u = new int[5];
        for (J n : sysNotices(me)) {
            u[0] += in("read", "notice:" + n.l("messageId"), me) ? 0 : 1;
        }
        for (J n : notes) {
            if (n.l("to") == id(me) && !n.containsKey("read")) {
                String box = n.s("box");
                u[box.equals("comment") ? 1 : box.equals("attention") ? 2 : 3]++;
            }
        }
        for (J s : sms) {
            u[4] += s.l("to") == id(me) && !s.containsKey("read") && !s.containsKey("hideTo") ? 1 : 0;
        }
        return u;
    }
}
