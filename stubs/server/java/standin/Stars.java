// Part of the stand-in for the app's backend: star communities, joining them, versions and the home advert.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Stars extends Area {
    Stars(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("renrodex/list", q -> list(q, false));
        r.put("renrodex/listNew", q -> list(q, true));
        r.put("renrodex/joinList", this::join);
        r.put("renrodex/cancel", q -> {
            st.joined(st.need(q)).remove(q.l("renrodexId"));
            return null;
        });
        r.put("renrodex/getAppVersion", q -> compare(q.s("version"), st.version.s("minimum")) < 0 ? 2
                : compare(q.s("version"), st.version.s("latest")) < 0 ? 1 : 0);
        r.put("version/checkVersion", q -> {
            String v = q.s("versionNumber").replaceFirst("^[vV]", "");
            return J.of("content", st.version.s("content"), "isAlert", compare(v, st.version.s("latest")) < 0 ? 1 : 0,
                    "isEnforce", compare(v, st.version.s("minimum")) < 0 ? 1 : 0);
        });
        r.put("advert/getHomeAdvert", this::homeAdvert);
    }

    /** Compares dotted versions number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long p = k < x.length ? Json.toLong(x[k]) : 0;
            long s = k < y.length ? Json.toLong(y[k]) : 0;
            if (p != s) {
                return Long.compare(p, s);
            }
        }
        return 0;
    }

    private Object list(Req q, boolean newest) {
        J me = st.me(q);
        List<J> stars = newest ? Store.sortDesc(st.stars, "renrodexId") : st.stars;
        List<J> views = new ArrayList<>();
        for (J s : stars) {
            views.add(st.starView(s, me));
        }
        return J.of("types", st.categories, "maitians", Store.pageNo(views, q.page(), q.has("pageSize") ? q.size() : 100));
    }

    /** The caller's joined stars become exactly the ids given; kept ones keep their join time. */
    private Object join(Req q) {
        J me = st.need(q);
        LinkedHashMap<Long, Long> old = st.joined(me);
        LinkedHashMap<Long, Long> now = new LinkedHashMap<>();
        for (String id : q.s("ids").split(",")) {
            long sid = Json.toLong(id);
            if (st.star(sid) != null) {
                now.put(sid, old.containsKey(sid) ? old.get(sid) : st.tick());
            }
        }
        st.joins.put(Store.id(me), now);
        return null;
    }

    /** The splash advert for the star (or for all stars), with the md5 of exactly the image bytes served. */
    private Object homeAdvert(Req q) {
        J pick = null;
        for (J a : st.adverts) {
            if (a.i("type") == 3 && (a.l("renrodexId") == q.l("renrodexId") || a.l("renrodexId") == 0)) {
                if (pick == null || a.l("renrodexId") != 0) {
                    pick = a;
                }
            }
        }
        if (pick == null) {
            return null;
        }
        return J.of("imgUrl", pick.s("imgUrl"), "advertTitle", pick.s("advertTitle"), "jumpContent", pick.s("jumpContent"),
                "md5", st.web.md5(pick.s("imgUrl")));
    }
}
