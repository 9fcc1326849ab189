// Part of the stand-in for the app's backend: a star's merged feed (news, topics, albums, idol posts, videos) and likes.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Feed extends Area {
    Feed(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("dynamic/getNewDynamic", this::feed);
        r.put("dynamic/getNewTDynamic", q -> {
            List<J> items = items(q);
            return J.of("dynamic", items, "sTime", items.isEmpty() ? "" : items.get(items.size() - 1).s("dynamicTime"),
                    "eTime", items.isEmpty() ? "" : items.get(0).s("dynamicTime"));
        });
        r.put("userv1/userPraise", this::praise);
    }

    private Object feed(Req q) {
        J me = st.me(q);
        long sid = q.l("renrodexId");
        J star = st.star(sid);
        if (star == null) {
            throw fail(210);
        }
        List<J> banners = new ArrayList<>();
        for (J a : st.adverts) {
            if (a.i("type") == 1 && a.l("renrodexId") == sid) {
                banners.add(J.of("renrodexId", sid, "imgUrl", a.s("imgUrl"), "advertTitle", a.s("advertTitle"),
                        "jumpType", a.i("jumpType"), "jumpContent", a.s("jumpContent"), "showStatus", 1));
            }
        }
        List<J> concerts = new ArrayList<>();
        int unread = 0;
        for (J t : st.times) {
            if (t.l("renrodexId") == sid) {
                unread += st.in("seen", Store.timeTarget(t), me) ? 0 : 1;
                if (t.i("type") == 1) {
                    concerts.add(st.concertView(t, me));
                }
            }
        }
        return J.of("renrodex", st.starView(star, me), "isSign", st.signedToday(me, sid) ? 1 : 0, "advert", banners,
                "unreadCount", me == null ? 0 : unread, "dynamic", items(q), "date", String.valueOf(Store.now()),
                "concert", concerts);
    }

    /** One page of the star's feed, newest first, below the sortTime cursor sinceId. */
    private List<J> items(Req q) {
        J me = st.me(q);
        long sid = q.l("renrodexId");
        List<J> all = new ArrayList<>();
        for (J n : Store.ofStar(st.news, sid)) {
            J v = st.newsView(n, me);
            List<String> imgs = n.strs("contentImg").isEmpty() ? List.of(n.s("imgUrl")) : n.strs("contentImg");
            all.add(item(1, n.l("newsId"), n.l("t"), v.s("title"), "news:", me, v.i("commentCount"))
                    .with("logoUrl", n.s("imgUrl")).with("imgUrl", imgs).with("width", v.l("width")).with("height", v.l("heigth")));
        }
        for (J t : st.topicsOf(0, sid)) {
            J v = st.topicView(t, me);
            all.add(item(2, t.l("topicId"), t.l("t"), v.s("title"), "topic:", me, v.i("replyCount"))
                    .with("content", v.s("content")).with("memberNickName", v.s("memberNickname"))
                    .with("memberLogoUrl", v.s("memberHeadImg")).with("tagId", v.l("tagId")).with("tagName", v.s("tagName"))
                    .with("img2", v.get("img2")).with("imgUrl", v.get("img2")).with("width", v.l("width")).with("height", v.l("height")));
        }
        for (J a : Store.ofStar(st.albums, sid)) {
            J p = st.photoView(a);
            String cover = ((J) p.get("image")).s("imageUrl");
            int[] d = st.web.dims(cover);
            List<J> album = new ArrayList<>();
            List<J> imgs = st.imagesOf(a.l("albumId"));
            for (int k = 0; k < imgs.size(); k++) {
                album.add(J.of("albumId", a.l("albumId"), "photoName", a.s("photoName"), "imageNum", imgs.size(),
                        "url", imgs.get(k).s("imageUrl"), "index", k));
            }
            all.add(item(3, a.l("albumId"), a.l("t"), a.s("photoName"), "album:", me, 0)
                    .with("albumId", a.l("albumId")).with("photoName", a.s("photoName")).with("imageNum", p.l("imageNum"))
                    .with("logoUrl", cover).with("album", album).with("width", d[0]).with("height", d[1]));
        }
        for (J post : st.posts) {
            J artist = Store.find(st.artists, "artistId", post.l("artistId"));
            if (artist == null || artist.l("renrodexId") != sid) {
                continue;
            }
            String account = "";
            for (J acc : artist.objs("accounts")) {
                account = acc.i("type") == post.i("type") ? acc.s("accountId") : account;
            }
            List<String> imgs = post.strs("img2");
            int[] d = st.web.dims(imgs.isEmpty() ? null : imgs.get(0));
            all.add(item(4, post.l("postId"), post.l("t"), artist.s("artistName"), "social:", me, 0)
                    .with("socialType", post.i("type")).with("content", post.s("content")).with("img2", imgs)
                    .with("imgUrl", imgs).with("artId", account).with("statusId", post.s("statusId"))
                    .with("width", d[0]).with("height", d[1]));
        }
        for (J vd : Store.ofStar(st.videos, sid)) {
            J v = st.videoView(vd, me);
            int[] d = st.web.dims(vd.s("logoUrl"));
            all.add(item(5, vd.l("videoId"), vd.l("t"), vd.s("title"), "video:", me, v.i("commentCount"))
                    .with("logoUrl", vd.s("logoUrl")).with("videoLogo", vd.s("logoUrl")).with("width", d[0]).with("height", d[1]));
        }
        return Store.below(Store.sortDesc(all, "sortTime"), "sortTime", q.l("sinceId"), q.size());
    }

    private J item(int type, long id, long t, String title, String prefix, J me, int replies) {
        return J.of("type", type, "sourceId", id, "title", title, "dynamicTime", String.valueOf(t), "sortTime", t,
                "favorCount", st.count("like", prefix + id), "isSupport", st.flag("like", prefix + id, me), "replyCount", replies,
                "isHot", 0, "source", "");
    }

    /** Like or unlike from the feed: type 1 news, 2 topic, 4 idol post, 5 video. */
    private Object praise(Req q) {
        J me = st.need(q);
        long id = q.l("sourceId");
        int type = q.i("type");
        boolean on = q.i("isPraise") == 1;
        String target;
        if (type == 1 && Store.find(st.news, "newsId", id) != null) {
            target = "news:" + id;
        } else if (type == 2 && st.topic(id) != null) {
            Topics.like(st, me, st.topic(id), on);
            return null;
        } else if (type == 4 && Store.find(st.posts, "postId", id) != null) {
            target = "social:" + id;
        } else if (type == 5 && Store.find(st.videos, "videoId", id) != null) {
            target = "video:" + id;
        } else {
            throw fail(type == 2 ? 207 : 210);
        }
        st.put("like", target, me, on);
        return null;
    }
}
