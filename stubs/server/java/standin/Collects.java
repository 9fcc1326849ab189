// Part of the stand-in for the app's backend: collects (favourites) of topics, news, videos, images and timeline items.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Collects extends Area {
    Collects(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("collect/collectForAll", q -> {
            int torc = q.i("torcType");
            long id = q.l("sourceId");
            String target = torc == 4 ? "topic:" + id : torc == 3 ? "news:" + id : torc == 2 ? "time:1:" + id : "";
            return set(q, target, q.i("type") == 1);
        });
        r.put("video/collect", q -> set(q, "video:" + q.l("videoId"), q.i("type") == 1));
        r.put("album/collectImages", q -> {
            for (String id : q.s("ids").split(",")) {
                set(q, "image:" + Json.toLong(id), q.i("tap") == 1);
            }
            return null;
        });
        r.put("time/collectTime", q -> {
            J t = st.time(q.i("timeType"), q.l("sourceId"));
            return set(q, t == null ? "" : Store.timeTarget(t), q.i("type") == 1);
        });
        r.put("userv1/getCollect", this::mine);
        r.put("topic/getCollectTopic", q -> list(q, "topic", "collectId"));
        r.put("user/getCollectNews", q -> list(q, "news", "collectId"));
        r.put("user/getCollectImages", q -> list(q, "image", "collectId"));
        r.put("user/getCollectVideos", q -> list(q, "video", "videoId"));
        r.put("user/getCollectTimes", q -> list(q, "time", "collectId"));
    }

    /** The seed or state record a target names, or null when it is gone. */
    private J source(String target) {
        String[] p = target.split(":");
        long id = Json.toLong(p[p.length - 1]);
        switch (p[0]) {
            case "topic": return st.topic(id);
            case "news": return Store.find(st.news, "newsId", id);
            case "video": return Store.find(st.videos, "videoId", id);
            case "image": return Store.find(st.images, "imageId", id);
            case "time": return st.time(Integer.parseInt(p[1]), id);
            default: return null;
        }
    }

    private Object set(Req q, String target, boolean on) {
        J me = st.need(q);
        if (target.isEmpty() || source(target) == null) {
            throw fail(target.startsWith("topic:") ? 207 : 210);
        }
        J c = st.collectOf(me, target);
        if (on && c == null) {
            st.collects.add(J.of("collectId", st.id(), "memberId", Store.id(me), "target", target, "t", st.tick()));
            if (target.startsWith("time:")) {
                st.put("op", target, me, true);
            }
        } else if (!on && c != null) {
            st.collects.remove(c);
        }
        return null;
    }

    /** The caller's collects of one kind whose source still exists, newest first. */
    private List<J[]> of(J me, String kind, long starId) {
        List<J[]> out = new ArrayList<>();
        for (J c : Store.sortDesc(st.collects, "collectId")) {
            J src = c.l("memberId") == Store.id(me) && c.s("target").startsWith(kind + ":") ? source(c.s("target")) : null;
            if (src != null && (starId <= 0 || src.l("renrodexId") == starId)) {
                out.add(new J[] {c, src});
            }
        }
        return out;
    }

    private Object list(Req q, String kind, String cursor) {
        J me = st.need(q);
        List<J> views = new ArrayList<>();
        for (J[] cs : of(me, kind, q.l("renrodexId"))) {
            views.add(view(kind, cs[1], me).with("collectId", cs[0].l("collectId")));
        }
        return Store.below(Store.sortDesc(views, cursor), cursor, q.l("sinceId"), q.size());
    }

    /** A collected record as its list shows it. */
    private J view(String kind, J src, J me) {
        switch (kind) {
            case "topic": return st.topicView(src, me);
            case "news": return st.newsView(src, me);
            case "video": return st.videoView(src, me);
            case "image": return st.imageView(src, me);
            default: return J.of("sourceId", src.l("timeId"), "timeType", src.i("type"), "title", src.s("title"),
                    "publishTime", src.s("t"));
        }
    }

    /** "My collects": the collected images (first page only) and the news, topics and videos, by collectId. */
    private Object mine(Req q) {
        J me = st.need(q);
        List<J> items = new ArrayList<>();
        int total = 0;
        for (J c : st.collects) {
            total += c.l("memberId") == Store.id(me) && source(c.s("target")) != null ? 1 : 0;
        }
        for (String kind : new String[] {"news", "topic", "video"}) {
            for (J[] cs : of(me, kind, 0)) {
                J src = cs[1];
                J item = J.of("collectId", cs[0].l("collectId"), "collectTime", cs[0].l("t"));
                if (kind.equals("news")) {
                    item.with("sourceId", src.l("newsId")).with("type", 3).with("title", src.s("title"))
                            .with("content", src.s("summary")).with("imgUrl", src.s("imgUrl"));
                } else if (kind.equals("topic")) {
                    List<String> imgs = src.strs("images");
                    item.with("sourceId", src.l("topicId")).with("type", 4).with("title", src.s("title"))
                            .with("content", src.s("content")).with("imgUrl", imgs.isEmpty() ? "" : imgs.get(0));
                } else {
                    item.with("sourceId", src.l("videoId")).with("type", 6).with("title", src.s("title"))
                            .with("content", src.s("source")).with("imgUrl", src.s("logoUrl"));
                }
                items.add(item);
            }
        }
        J reply = J.of("collectCount", total,
                "collect", Store.below(Store.sortDesc(items, "collectId"), "collectId", q.l("sinceId"), q.size()));
        List<J[]> imgs = of(me, "image", 0);
        if (q.l("sinceId") == 0 && !imgs.isEmpty()) {
            List<J> photos = new ArrayList<>();
            for (J[] cs : imgs) {
                photos.add(J.of("imageId", cs[1].l("imageId"), "imageUrl", cs[1].s("imageUrl"), "collectId", cs[0].l("collectId")));
            }
            int[] d = st.web.dims(photos.get(0).s("imageUrl"));
            reply.put("photo", J.of("photoList", photos, "width", d[0], "height", d[1], "collectTime", imgs.get(0)[0].l("t")));
        }
        return reply;
    }
}
