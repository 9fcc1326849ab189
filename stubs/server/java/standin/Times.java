// Part of the stand-in for the app's backend: the time machine (timeline, details, concerts, music, memorial days) and diaries.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Times extends Area {
    Times(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("time/getTimeList", this::timeline);
        r.put("movie/getMovie", q -> detail(q, 3, "movieId"));
        r.put("arts/getArts", q -> detail(q, 4, "artsId"));
        r.put("activity/getActivityDetail", q -> detail(q, 5, "activityId"));
        r.put("time/getTimeMagazine", q -> detail(q, 6, "magazineId"));
        r.put("song/getSong", q -> detail(q, 8, "songId"));
        r.put("time/getTimeMemory", q -> detail(q, 9, "memoryId"));
        r.put("time/getTimeElse", q -> detail(q, 10, "elseId"));
        r.put("bless/saveBless", q -> {
            J me = st.need(q);
            J t = item(9, q.l("memoryId"));
            if (!st.put("bless", Store.timeTarget(t), me, true)) {
                q.top.put("data", st.count("bless", Store.timeTarget(t))); // the app shows the count on 109 too
                throw fail(109);
            }
            st.put("op", Store.timeTarget(t), me, true);
            return st.count("bless", Store.timeTarget(t));
        });
        r.put("correct/saveCorrect", q -> {
            J me = st.need(q);
            if (!q.has("content")) {
                throw fail(202);
            }
            st.corrections.add(J.of("memberId", Store.id(me), "type", q.i("type"), "renrodexId", q.l("renrodexId"),
                    "sourceId", q.l("sourceId"), "content", q.s("content"), "t", st.tick()));
            return null;
        });
        r.put("time/updateimeLog", q -> mark(q, "op", q.i("type"), q.l("sourceId"), true));
        r.put("concert/concertDetail", q -> st.concertView(item(1, q.l("concertId")), st.me(q)));
        r.put("time/concertGone", q -> mark(q, "gone", 1, q.l("concertId"), q.i("type") != 0));
        r.put("concert/suscriptionNew", q -> mark(q, "sub", 1, q.l("concertId"), q.i("type") == 1));
        r.put("concert/concertParise", q -> mark(q, "like", 1, q.l("concertId"), q.i("type") == 1));
        r.put("filter/queryConcerts", q -> {
            J me = st.me(q);
            List<J> out = new ArrayList<>();
            for (J t : Store.below(Store.sortDesc(of(q.l("renrodexId"), 1), "t"), "t", q.l("sinceId"), q.size())) {
                out.add(st.concertView(t, me));
            }
            return out;
        });
        r.put("music/getAlbum", this::music);
        r.put("music/buyAlbum", q -> {
            J me = st.need(q);
            J t = item(7, q.l("albumId"));
            if (!st.put("buy", Store.timeTarget(t), me, true)) {
                throw fail(109);
            }
            st.put("op", Store.timeTarget(t), me, true);
            return null;
        });
        r.put("diary/queryDiaryList", this::diaries);
        r.put("diary/addDiary", this::addDiary);
        r.put("diary/queryDiary", q -> {
            J d = diary(q, q.l("diaryId"));
            return J.of("diaryId", d.l("diaryId"), "content", d.s("content"), "createTime", d.s("t"), "images", d.get("images"));
        });
        r.put("diary/delDiary", q -> {
            st.diaries.remove(diary(q, q.l("sinceId")));
            return null;
        });
        r.put("diary/shareDiary", q -> {
            J d = diary(q, q.l("sinceId"));
            share(st.need(q), d);
            return null;
        });
    }

    private J item(int type, long id) {
        J t = st.time(type, id);
        if (t == null) {
            throw fail(210);
        }
        return t;
    }

    /** Timeline items of a star (all stars when 0), of one type (all when 0). */
    private List<J> of(long starId, int type) {
        List<J> out = new ArrayList<>();
        for (J t : Store.ofStar(st.times, starId)) {
            if (type <= 0 || t.i("type") == type) {
                out.add(t);
            }
        }
        return out;
    }

    private Object mark(Req q, String kind, int type, long id, boolean on) {
        J me = st.need(q);
        J t = item(type, id);
        st.put(kind, Store.timeTarget(t), me, on);
        st.put("op", Store.timeTarget(t), me, true);
        return null;
    }

    /**
     * A page of the star's timeline (type 0 = all, with the caller's diaries of the star; searchKey filters
     * title/content), newest first; returned items become seen.
     */
    private Object timeline(Req q) {
        J me = st.me(q);
        String key = q.s("searchKey").trim();
        List<J> found = new ArrayList<>();
        for (J t : of(q.l("renrodexId"), q.i("type"))) {
            if (key.isEmpty() || t.s("title").contains(key) || t.s("content").contains(key)) {
                found.add(t);
            }
        }
        for (J d : st.diaries) {
            if (q.i("type") <= 0 && me != null && d.l("memberId") == Store.id(me) && d.l("renrodexId") == q.l("renrodexId")
                    && d.s("content").contains(key)) {
                found.add(d);
            }
        }
        List<J> items = new ArrayList<>();
        for (J t : Store.below(Store.sortDesc(found, "t"), "t", q.l("sinceId"), q.size())) {
            if (t.containsKey("diaryId")) {
                items.add(diaryItem(t));
                continue;
            }
            String target = Store.timeTarget(t);
            if (me != null) {
                st.put("seen", target, me, true);
            }
            items.add(J.of("sourceId", t.l("timeId"), "renrodexId", t.l("renrodexId"), "place", t.s("place"),
                    "dynamicTime", t.s("t"), "sortTime", t.l("t"), "timeId", t.l("timeId"),
                    "isOperation", st.flag("op", target, me), "isVideo", t.objs("videos").isEmpty() ? 0 : 1,
                    "type", t.i("type"), "title", t.s("title"), "diaryId", 0, "content", t.s("content")));
        }
        return J.of("dynamic", items, "isForbid", 0);
    }

    private Object detail(Req q, int type, String idKey) {
        J me = st.me(q);
        J t = item(type, q.l(idKey));
        String target = Store.timeTarget(t);
        return J.of("title", t.s("title"), "content", t.s("content"), "logoUrl", t.s("logoUrl"), "publisTime", t.s("t"),
                "isCollect", st.collectOf(me, target) != null ? 1 : 0, "picList", st.pics(t), "videoList", st.videosOf(t),
                "ynBless", st.flag("bless", target, me));
    }

    private Object music(Req q) {
        J me = st.me(q);
        J t = item(7, q.l("albumId"));
        String target = Store.timeTarget(t);
        List<J> songs = new ArrayList<>();
        for (J m : t.objs("musicList")) {
            songs.add(J.of("musicName", m.s("musicName"), "sourceId", m.s("sourceId"), "sourceType", m.i("sourceType")));
        }
        return J.of("title", t.s("title"), "logoUrl", t.s("logoUrl"), "musicCount", songs.size(),
                "buyCount", st.count("buy", target), "isBuy", st.flag("buy", target, me),
                "isCollect", st.collectOf(me, target) != null ? 1 : 0, "musicList", songs);
    }

    private J diary(Req q, long id) {
        J me = st.need(q);
        J d = Store.find(st.diaries, "diaryId", id);
        if (d == null || d.l("memberId") != Store.id(me)) {
            throw fail(210);
        }
        return d;
    }

    private Object diaries(Req q) {
        J me = st.need(q);
        List<J> mine = new ArrayList<>();
        for (J d : st.diaries) {
            if (d.l("memberId") == Store.id(me) && (q.l("renrodexId") <= 0 || d.l("renrodexId") == q.l("renrodexId"))) {
                mine.add(d);
            }
        }
        List<J> items = new ArrayList<>();
        for (J d : Store.below(Store.sortDesc(mine, "t"), "t", q.l("sinceId"), q.size())) {
            items.add(diaryItem(d));
        }
        return J.of("dynamic", items, "isForbid", 0);
    }

    /** A diary as a timeline row (type 11, no sourceId; its text stands as the title). */
    private static J diaryItem(J d) {
        return J.of("sourceId", 0, "renrodexId", d.l("renrodexId"), "place", "", "dynamicTime", d.s("t"),
                "sortTime", d.l("t"), "timeId", 0, "isOperation", 0, "isVideo", 0, "type", 11, "title", d.s("content"),
                "diaryId", d.l("diaryId"), "content", d.s("content"));
    }

    /** A diary; isShared 1 also posts it as a topic of the star. */
    private Object addDiary(Req q) {
        J me = st.need(q);
        if (st.star(q.l("renrodexId")) == null) {
            throw fail(210);
        }
        String content = q.s("content").trim();
        if (content.isEmpty() && q.numbered().isEmpty()) {
            throw fail(202);
        }
        J d = J.of("diaryId", st.id(), "memberId", Store.id(me), "renrodexId", q.l("renrodexId"), "content", content,
                "images", st.web.store(q.numbered()), "isShared", 0, "t", st.tick());
        st.diaries.add(d);
        if (q.i("isShared") == 1) {
            share(me, d);
        }
        q.top.put("diaryId", d.l("diaryId"));
        return null;
    }

    private void share(J me, J d) {
        if (d.i("isShared") == 1) {
            return;
        }
        String content = d.s("content");
        Topics.create(st, me, d.l("renrodexId"), 0, content.length() > 30 ? content.substring(0, 30) : content, content,
                d.strs("images"));
        d.put("isShared", 1);
    }
}
