// Part of the stand-in for the app's backend: news, videos, photo albums and their images.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Media extends Area {
    Media(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("news/newsDetail", q -> {
            J n = Store.find(st.news, "newsId", q.l("newsId"));
            if (n == null) {
                throw fail(214);
            }
            J me = st.me(q);
            return st.newsView(n, me).with("cmtList", Comments.list(st, "news:" + n.l("newsId"), 0, 10, me));
        });
        r.put("news/newsParise", q -> like(q, st.news, "newsId", "news", q.i("type")));
        r.put("filter/queryNews", q -> {
            J me = st.me(q);
            List<J> out = new ArrayList<>();
            for (J n : Store.starPage(st.news, q.l("renrodexId"), "t", q.l("sinceId"), q.size())) {
                out.add(st.newsView(n, me));
            }
            return out;
        });
        r.put("video/videoDetail", q -> {
            J v = Store.find(st.videos, "videoId", q.l("videoId"));
            if (v == null) {
                throw fail(214);
            }
            J me = st.me(q);
            return J.of("video", st.videoView(v, me), "commentList", Comments.list(st, "video:" + v.l("videoId"), 0, q.size(), me));
        });
        r.put("video/videoPraise", q -> like(q, st.videos, "videoId", "video", q.i("type")));
        r.put("filter/queryVideos", q -> {
            J me = st.me(q);
            List<J> out = new ArrayList<>();
            for (J v : Store.starPage(st.videos, q.l("renrodexId"), "videoId", q.l("sinceId"), q.size())) {
                out.add(st.videoView(v, me));
            }
            return out;
        });
        r.put("filter/queryImages", this::albums);
        r.put("album/queryAlbumList", this::albums);
        r.put("album/queryImagesLists", this::images);
        r.put("album/queryImagesList", this::images);
        r.put("album/likeImages", q -> {
            J me = st.need(q);
            for (String id : q.s("ids").split(",")) {
                if (Store.find(st.images, "imageId", Json.toLong(id)) != null) {
                    st.put("like", "image:" + Json.toLong(id), me, true);
                }
            }
            return null;
        });
    }

    private Object like(Req q, List<J> list, String key, String kind, int on) {
        J me = st.need(q);
        J item = Store.find(list, key, q.l(key));
        if (item == null) {
            throw fail(214);
        }
        st.put("like", kind + ":" + item.l(key), me, on == 1);
        return null;
    }

    private Object albums(Req q) {
        List<J> out = new ArrayList<>();
        for (J a : Store.starPage(st.albums, q.l("renrodexId"), "albumId", q.l("sinceId"), q.size())) {
            out.add(st.photoView(a));
        }
        return out;
    }

    /** An album's images in order, after the imageId cursor sinceId. */
    private Object images(Req q) {
        J a = Store.find(st.albums, "albumId", q.l("albumId"));
        if (a == null) {
            throw fail(210);
        }
        J me = st.me(q);
        List<J> all = st.imagesOf(a.l("albumId"));
        List<J> page = new ArrayList<>();
        for (J img : all) {
            if (img.l("imageId") > q.l("sinceId") && page.size() < q.size()) {
                page.add(st.imageView(img, me));
            }
        }
        return J.of("imageList", page, "imageCount", all.size(), "photoName", a.s("photoName"));
    }
}
