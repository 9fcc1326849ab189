// Part of the stand-in for the app's backend: accounts, sessions, verify codes, profiles, follows, sign-ins.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Users extends Area {
    private static final String[] PROFILE = {"memberNickname", "intruduce", "qq", "weibo", "likeStar"};

    Users(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("user/login", this::login);
        r.put("user/thirdLogin", this::thirdLogin);
        r.put("user/verifyCode", q -> code(q, false));
        r.put("user/forgotPassWordVerifyCode", q -> code(q, true));
        r.put("user/regist", this::regist);
        r.put("user/forgotPassWord", this::forgot);
        r.put("user/modifyPassWord", this::modify);
        r.put("user/outLogin", q -> { st.keys.remove(q.s("loginKey")); return null; });
        r.put("user/upsetChannel", q -> { pushIds(st.need(q), q); return null; });
        r.put("user/bindTele", this::bindTele);
        r.put("user/myInfoAndRenrodex", this::myInfo);
        r.put("user/queryMember", q -> {
            J me = st.need(q);
            return st.memberView(me, me).with("userId", me.s("userId")).with("channelId", me.s("channelId"));
        });
        r.put("user/updateMtcMember", this::update);
        r.put("user/updateMtcMemberDetail", this::update);
        r.put("user/updateMtcMemberHead", q -> upload(q, "memberHeadImg"));
        r.put("user/updateMtcMemberForBgi", q -> upload(q, "memberBgImg"));
        r.put("user/memberHome", this::memberHome);
        r.put("user/favor", this::favor);
        r.put("user/getFavor", q -> follows(q, true));
        r.put("user/getFans", q -> follows(q, false));
        r.put("user/memSign", this::sign);
        r.put("user/signRank", this::rank);
        r.put("user/queryNewMtcFind", this::discover);
        r.put("user/queryNewMtcSub", this::subscriptions);
        r.put("invite/checkInviteCode", this::invite);
    }

    private J byTele(String tele) {
        for (J m : st.members) {
            if (!tele.isEmpty() && tele.equals(m.s("tele"))) {
                return m;
            }
        }
        return null;
    }

    private J byNick(String nick) {
        for (J m : st.members) {
            if (nick.equals(m.s("memberNickname"))) {
                return m;
            }
        }
        return null;
    }

    private static String tele(Req q) {
        String tele = q.s("tele").trim();
        if (!tele.matches("1\\d{10}")) {
            throw fail(204);
        }
        return tele;
    }

    private static String password(String pass) {
        if (pass.length() < 6 || pass.length() > 16) {
            throw fail(212);
        }
        return pass;
    }

    private void checkCode(String tele, Req q) {
        String code = st.codes.get(tele);
        if (code == null || !code.equals(q.s("verifyCode").trim())) {
            throw fail(206);
        }
    }

    private static void pushIds(J m, Req q) {
        if (q.has("userId")) {
            m.put("userId", q.s("userId"));
        }
        if (q.has("channelId")) {
            m.put("channelId", q.s("channelId"));
        }
    }

    private J create(String nick, Req q) {
        long mid = st.id();
        J m = J.of("memberId", mid, "memberNickname", nick, "memberHeadImg", Web.IMG + "/renrodex/head/" + mid + ".png",
                "sex", 2, "isInvited", 0, "channel", q.s("channel"));
        pushIds(m, q);
        st.members.add(m);
        return m;
    }

    /** A new loginKey and the member the app keeps after sign-in. */
    private J session(J m) {
        String key = st.newKey();
        st.keys.put(key, Store.id(m));
        return J.of("loginKey", key, "userCode", Store.id(m), "sourceUserCode", String.valueOf(Store.id(m)),
                "isInvited", m.i("isInvited"));
    }

    private Object login(Req q) {
        String name = q.s("userName").trim();
        J m = byTele(name);
        if (m == null) {
            m = byNick(name);
        }
        if (m == null || !m.has("passWord") || !m.s("passWord").equals(q.s("passWord").trim())) {
            throw fail(104);
        }
        pushIds(m, q);
        return session(m);
    }

    private Object thirdLogin(Req q) {
        if (!q.has("uuid")) {
            throw fail(202);
        }
        for (J m : st.members) {
            if (m.i("thirdType") == q.i("type") && m.s("uuid").equals(q.s("uuid"))) {
                m.put("token", q.s("token"));
                return session(m);
            }
        }
        String nick = q.has("nickName") ? q.s("nickName") : "fan";
        J m = create(byNick(nick) == null ? nick : nick + st.digits(4), q);
        m.with("thirdType", q.i("type")).with("uuid", q.s("uuid")).with("token", q.s("token"));
        String head = q.s("headImg");
        if (head.startsWith(Web.IMG + "/")) {
            m.put("memberHeadImg", head);
        }
        return session(m);
    }

    /** Makes a code for the phone and returns it DES-encrypted, as the app decrypts it. */
    private Object code(Req q, boolean forgot) {
        String tele = tele(q);
        J m = byTele(tele);
        if (forgot && m == null) {
            throw fail(210);
        }
        if (!forgot && m != null) {
            throw fail(108);
        }
        String code = st.digits(6);
        String hex = encrypt(code);
        st.codes.put(tele, code);
        return J.of("verifyCode", hex);
    }

    /** DES/ECB/PKCS5Padding with the bytes of the run setting renrodex.des.key, upper-case hex. */
    private static String encrypt(String text) {
        try {
            DESKeySpec spec = new DESKeySpec(System.getProperty("renrodex.des.key", "").getBytes());
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            StringBuilder hex = new StringBuilder();
            for (byte b : c.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // no usable key set for this run
            throw fail(400);
        }
    }

    private Object regist(Req q) {
        String tele = tele(q);
        if (byTele(tele) != null) {
            throw fail(108);
        }
        checkCode(tele, q);
        String nick = q.s("nickName").trim();
        if (nick.isEmpty()) {
            throw fail(202);
        }
        if (byNick(nick) != null) {
            throw fail(107);
        }
        String pass = password(q.s("passWord").trim());
        st.codes.remove(tele);
        J m = create(nick, q).with("tele", tele).with("passWord", pass);
        return session(m);
    }

    private Object forgot(Req q) {
        String tele = tele(q);
        J m = byTele(tele);
        if (m == null) {
            throw fail(210);
        }
        checkCode(tele, q);
        m.put("passWord", password(q.s("passWord").trim()));
        st.codes.remove(tele);
        return null;
    }

    private Object modify(Req q) {
        J m = st.need(q);
        if (!m.s("passWord").equals(q.s("oldPassWord").trim())) {
            throw fail(104);
        }
        m.put("passWord", password(q.s("newPassWord").trim()));
        return null;
    }

    private Object bindTele(Req q) {
        J m = st.need(q);
        String tele = tele(q);
        J other = byTele(tele);
        if (other != null && other != m) {
            throw fail(108);
        }
        checkCode(tele, q);
        st.codes.remove(tele);
        m.put("tele", tele);
        return null;
    }

    private Object myInfo(Req q) {
        J me = st.need(q);
        List<J> stars = new ArrayList<>();
        for (Long sid : st.joined(me).keySet()) {
            J s = st.star(sid);
            if (s != null) {
                stars.add(st.starView(s, me));
            }
        }
        return J.of("maitians", Store.pageNo(stars, q.page(), q.has("pageSize") ? q.size() : 100),
                "member", st.memberView(me, me));
    }

    /** Patches the keys that are present; "birthday" is kept as "bry". */
    private Object update(Req q) {
        J me = st.need(q);
        if (q.has("memberNickname")) {
            J other = byNick(q.s("memberNickname").trim());
            if (other != null && other != me) {
                throw fail(107);
            }
        }
        for (String k : PROFILE) {
            if (q.p.containsKey(k)) {
                me.put(k, k.equals("memberNickname") ? q.s(k).trim() : q.s(k));
            }
        }
        if (q.p.containsKey("sex") && q.i("sex") >= 0) {
            me.put("sex", q.i("sex"));
        }
        if (q.p.containsKey("birthday")) {
            me.put("bry", q.s("birthday"));
        }
        if (q.has("province") && q.has("city") && q.has("area")) {
            me.with("province", q.s("province")).with("city", q.s("city")).with("area", q.s("area"));
        }
        return null;
    }

    private Object upload(Req q, String key) {
        J me = st.need(q);
        byte[] file = q.files.get("bg");
        if (file == null || file.length == 0) {
            throw fail(202);
        }
        me.put(key, st.web.store(file));
        return null;
    }

    private Object memberHome(Req q) {
        J me = st.me(q);
        J m = q.l("memberId") == 0 ? st.need(q) : st.member(q.l("memberId"));
        if (m == null) {
            throw fail(210);
        }
        List<J> list = new ArrayList<>();
        for (J t : Store.below(st.topicsOf(Store.id(m), q.l("renrodexId")), "t", q.l("sinceId"), q.size())) {
            list.add(st.topicView(t, me));
        }
        return J.of("member", st.memberView(m, me), "topicList", list, "followStatus", st.followStatus(me, m), "timeYnOpen", 1);
    }

    private Object favor(Req q) {
        J me = st.need(q);
        J m = st.member(q.l("memberId"));
        if (m == null) {
            throw fail(210);
        }
        if (m == me) {
            throw fail(208);
        }
        boolean on = q.i("type") == 1;
        if (st.put("follow", "member:" + Store.id(m), me, on) && on) {
            st.note(Store.id(m), me, "attention", J.of("title", "关注了你"));
        }
        return J.of("followStatus", st.followStatus(me, m));
    }

    private Object follows(Req q, boolean following) {
        J me = st.me(q);
        J m = q.l("memberId") == 0 ? st.need(q) : st.member(q.l("memberId"));
        if (m == null) {
            throw fail(210);
        }
        List<J> people = new ArrayList<>();
        if (following) {
            people.addAll(st.following(m));
        } else {
            for (Long id : st.who("follow", "member:" + Store.id(m))) {
                people.add(st.member(id));
            }
        }
        Collections.reverse(people);
        List<J> out = new ArrayList<>();
        for (J p : Store.pageNo(people, q.page(), q.size())) {
            out.add(J.of("memberId", Store.id(p), "memberName", p.s("memberNickname"), "memberHeadImg", p.s("memberHeadImg"),
                    "intruduce", p.s("intruduce"), "type", st.followStatus(me, p)));
        }
        return out;
    }

    private Object sign(Req q) {
        J me = st.need(q);
        long sid = q.l("renrodexId");
        if (st.star(sid) == null) {
            throw fail(210);
        }
        if (st.signedToday(me, sid)) {
            throw fail(203);
        }
        int days = st.streak(me, sid) + 1;
        st.signs.put(Store.id(me) + ":" + sid, new long[] {Store.today(), days});
        return J.of("countinueDays", days);
    }

    private Object rank(Req q) {
        J me = st.me(q);
        long sid = q.l("renrodexId");
        List<J> items = new ArrayList<>();
        for (J m : st.members) {
            if (st.joined(m).containsKey(sid)) {
                items.add(J.of("memberId", Store.id(m), "nickName", m.s("memberNickname"), "headImg", m.s("memberHeadImg"),
                        "continuousSignDay", st.streak(m, sid)));
            }
        }
        items.sort((a, b) -> a.i("continuousSignDay") != b.i("continuousSignDay")
                ? b.i("continuousSignDay") - a.i("continuousSignDay") : Long.compare(a.l("memberId"), b.l("memberId")));
        J mine = me == null ? null : J.of("memberId", Store.id(me), "nickName", me.s("memberNickname"),
                "headImg", me.s("memberHeadImg"), "continuousSignDay", st.streak(me, sid), "num", 0);
        for (int k = 0; k < items.size(); k++) {
            items.get(k).put("num", k + 1);
            if (mine != null && items.get(k).l("memberId") == Store.id(me)) {
                mine.put("num", k + 1);
            }
        }
        return J.of("ListRank", Store.pageNo(items, q.page(), q.size()), "memberRank", mine);
    }

    private Object discover(Req q) {
        J me = st.me(q);
        long sid = q.l("renrodexId");
        J star = st.star(sid);
        if (star == null) {
            throw fail(210);
        }
        int artists = 0;
        int fresh = 0;
        for (J a : st.artists) {
            if (a.l("renrodexId") == sid) {
                artists++;
                for (J acc : a.objs("accounts")) {
                    fresh += Social.updates(st, me, a, acc.i("type"));
                }
            }
        }
        List<J> photos = new ArrayList<>();
        for (J a : Store.starPage(st.albums, sid, "albumId", 0, 4)) {
            photos.add(st.photoView(a));
        }
        List<J> topics = st.topicsOf(0, sid);
        return J.of("ynSocial", artists > 0 ? 1 : 0, "isNewSocial", fresh > 0 ? 1 : 0, "ynOpenRa", star.i("ynOpenRa"),
                "photoList", photos, "topic", topics.isEmpty() ? null : st.topicView(topics.get(0), me),
                "renrodexVname", star.s("renrodexName"));
    }

    private Object subscriptions(Req q) {
        J me = st.need(q);
        List<J> out = new ArrayList<>();
        for (J t : Store.sortDesc(st.times, "t")) {
            if (t.i("type") == 1 && st.in("sub", Store.timeTarget(t), me)) {
                out.add(J.of("concertId", t.l("timeId"), "renrodexId", t.l("renrodexId"), "title", t.s("title"),
                        "coverImg", List.of(t.s("posterUrl")), "place", t.s("place"), "startTime", t.s("t"),
                        "status", t.l("t") > Store.now() ? 1 : 0));
            }
        }
        return Store.pageNo(out, q.page(), q.size());
    }

    /** A code is another member's id; it can mark the caller invited once. */
    private Object invite(Req q) {
        J me = st.need(q);
        J owner = st.member(q.l("inviteCode"));
        int invited = me.i("isInvited");
        boolean usable = owner != null && owner != me;
        if (invited == 0 && usable) {
            me.put("isInvited", 1);
        }
        return J.of("isInvited", invited, "isUsed", usable ? 1 : 0);
    }
}
