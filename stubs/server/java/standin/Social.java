// Part of the stand-in for the app's backend: idol social accounts, their new-post counters and push settings.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Social extends Area {
    Social(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("social/list", q -> {
            J me = st.me(q);
            List<J> out = new ArrayList<>();
            for (J a : Store.ofStar(st.artists, q.l("renrodexId"))) {
                List<J> accounts = new ArrayList<>();
                for (J acc : a.objs("accounts")) {
                    accounts.add(J.of("type", acc.i("type"), "accountId", acc.s("accountId"), "update", updates(st, me, a, acc.i("type"))));
                }
                out.add(J.of("artistId", a.l("artistId"), "artistName", a.s("artistName"), "imgUrl", a.s("imgUrl"), "accounts", accounts));
            }
            return out;
        });
        r.put("social/sign", q -> {
            J me = st.need(q);
            if (Store.find(st.artists, "artistId", q.l("artistId")) == null) {
                throw fail(210);
            }
            st.stamps.put("read|" + Store.id(me) + "|" + q.l("artistId") + ":" + q.i("type"), Store.now());
            return null;
        });
        r.put("social/pushSet", q -> {
            J me = st.need(q);
            List<J> out = new ArrayList<>();
            for (J a : Store.ofStar(st.artists, q.l("renrodexId"))) {
                Long v = st.stamps.get("push|" + Store.id(me) + "|" + a.l("artistId"));
                out.add(J.of("artistId", a.l("artistId"), "artistName", a.s("artistName"), "ynPush", v == null ? 1 : v));
            }
            return out;
        });
        r.put("social/upsertPushSet", q -> {
            J me = st.need(q);
            if (Store.find(st.artists, "artistId", q.l("artistId")) == null) {
                throw fail(210);
            }
            st.stamps.put("push|" + Store.id(me) + "|" + q.l("artistId"), q.l("ynPush") == 0 ? 0L : 1L);
            return null;
        });
    }

    /** Posts of an artist's account newer than the member last opened it (all of them for a new member). */
    static int updates(Store st, J me, J artist, int type) {
        if (me == null) {
            return 0;
        }
        Long seen = st.stamps.get("read|" + Store.id(me) + "|" + artist.l("artistId") + ":" + type);
        int n = 0;
        for (J p : st.posts) {
            if (p.l("artistId") == artist.l("artistId") && p.i("type") == type && (seen == null || p.l("t") > seen)) {
                n++;
            }
        }
        return n;
    }
}
