// Part of the stand-in for the app's backend: private messages, praise/comment/follow notices and system notices.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Messages extends Area {
    Messages(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("message/getMesCount", this::centre);
        r.put("message/getPrivateMesDetail", this::chat);
        r.put("message/addPrivateMes", this::send);
        r.put("message/delPrivateMes", q -> {
            J me = st.need(q);
            J s = Store.find(st.sms, "smsId", q.l("smsId"));
            if (s == null || (s.l("from") != Store.id(me) && s.l("to") != Store.id(me))) {
                throw fail(210);
            }
            s.put(s.l("from") == Store.id(me) ? "hideFrom" : "hideTo", 1);
            return null;
        });
        r.put("message/delMemberPrivateMes", q -> {
            J me = st.need(q);
            for (J s : st.sms) {
                if (s.l("from") == Store.id(me) && s.l("to") == q.l("memberId")) {
                    s.put("hideFrom", 1);
                }
                if (s.l("to") == Store.id(me) && s.l("from") == q.l("memberId")) {
                    s.put("hideTo", 1);
                }
            }
            return null;
        });
        r.put("message/getPriseMesList", q -> notes(q, "zan"));
        r.put("message/getCommentMesList", q -> notes(q, "comment"));
        r.put("message/getAttentionMesList", q -> notes(q, "attention"));
        r.put("message/getSysMesList", this::system);
        r.put("message/clearMesList", q -> {
            J me = st.need(q);
            int type = q.i("type");
            if (type == 0) {
                for (J n : st.sysNotices(me)) {
                    st.put("hide", "notice:" + n.l("messageId"), me, true);
                }
            } else {
                String box = type == 1 ? "zan" : type == 2 ? "comment" : "attention";
                st.notes.removeIf(n -> n.l("to") == Store.id(me) && n.s("box").equals(box));
            }
            return null;
        });
        r.put("message/clearOneMes", this::clearOne);
        r.put("user/delMtcMessage", this::clearOne);
        r.put("user/queryMtcMessage", q -> {
            J me = st.need(q);
            List<J> out = new ArrayList<>();
            for (J n : st.sysNotices(me)) {
                if (q.l("renrodexId") <= 0 || n.l("renrodexId") == q.l("renrodexId")) {
                    out.add(J.of("messageId", n.l("messageId"), "messageContent", n.s("content"), "createTime", n.s("t")));
                }
            }
            return out;
        });
    }

    private Object clearOne(Req q) {
        J me = st.need(q);
        long id = q.l("messageId");
        if (!st.notes.removeIf(n -> n.l("messageId") == id && n.l("to") == Store.id(me))) {
            if (Store.find(st.notices, "messageId", id) == null) {
                throw fail(210);
            }
            st.put("hide", "notice:" + id, me, true);
        }
        return null;
    }

    private boolean visible(J s, J me) {
        return (s.l("from") == Store.id(me) && !s.containsKey("hideFrom")) || (s.l("to") == Store.id(me) && !s.containsKey("hideTo"));
    }

    private static long peer(J s, J me) {
        return s.l("from") == Store.id(me) ? s.l("to") : s.l("from");
    }

    private Object centre(Req q) {
        J me = st.need(q);
        int[] u = st.unread(me);
        LinkedHashMap<Long, J> talks = new LinkedHashMap<>();
        for (J s : Store.sortDesc(st.sms, "smsId")) {
            if (!visible(s, me)) {
                continue;
            }
            long peer = peer(s, me);
            J other = st.member(peer);
            J talk = talks.get(peer);
            if (talk == null && other != null) {
                talk = J.of("memberId", peer, "memberNickName", other.s("memberNickname"), "memberHeadImg", other.s("memberHeadImg"),
                        "content", s.s("content"), "sendTime", s.s("t"), "noRead", 0);
                talks.put(peer, talk);
            }
            if (talk != null && s.l("to") == Store.id(me) && !s.containsKey("read")) {
                talk.put("noRead", talk.i("noRead") + 1);
            }
        }
        return J.of("count", J.of("sysCount", u[0], "commentCount", u[1], "attention", u[2], "zanCount", u[3]),
                "privateMessage", Store.pageNo(new ArrayList<>(talks.values()), q.page(), q.size()));
    }

    /** A page of one conversation, newest first, below the smsId cursor; the peer's messages become read. */
    private Object chat(Req q) {
        J me = st.need(q);
        J other = st.member(q.l("memberId"));
        if (other == null) {
            throw fail(210);
        }
        List<J> talk = new ArrayList<>();
        for (J s : st.sms) {
            if (visible(s, me) && peer(s, me) == Store.id(other)) {
                talk.add(s);
                if (s.l("to") == Store.id(me)) {
                    s.put("read", 1);
                }
            }
        }
        List<J> out = new ArrayList<>();
        for (J s : Store.below(Store.sortDesc(talk, "smsId"), "smsId", q.l("sinceId"), q.size())) {
            J from = st.member(s.l("from"));
            out.add(J.of("smsId", s.l("smsId"), "type", s.l("from") == Store.id(me) ? 0 : 1, "content", s.s("content"),
                    "sendTime", s.l("t"), "memberId", s.l("from"), "memberHeadImg", from.s("memberHeadImg")));
        }
        return J.of("reMemberName", other.s("memberNickname"), "talkTime", talk.isEmpty() ? Store.now() : talk.get(talk.size() - 1).l("t"),
                "messages", out);
    }

    private Object send(Req q) {
        J me = st.need(q);
        J other = st.member(q.l("memberId"));
        if (other == null) {
            throw fail(210);
        }
        String content = q.s("content").trim();
        if (content.isEmpty()) {
            throw fail(202);
        }
        if (content.length() > 300) {
            throw fail(208);
        }
        long id = st.id();
        st.sms.add(J.of("smsId", id, "from", Store.id(me), "to", Store.id(other), "content", content, "t", st.tick()));
        q.top.put("smsId", id);
        return J.of("smsId", id);
    }

    /** A page (by page number) of the caller's notices of one box, newest first; they become read. An empty page is 201. */
    private Object notes(Req q, String box) {
        J me = st.need(q);
        List<J> mine = new ArrayList<>();
        for (J n : Store.sortDesc(st.notes, "messageId")) {
            if (n.l("to") == Store.id(me) && n.s("box").equals(box)) {
                mine.add(n);
            }
        }
        int page = q.page();
        List<J> out = new ArrayList<>();
        for (J n : Store.pageNo(mine, page, q.size())) {
            n.put("read", 1);
            J from = st.member(n.l("from"));
            J v = J.of("messageId", n.l("messageId"), "memberId", n.l("from"), "memberName", from == null ? "" : from.s("memberNickname"),
                    "memberHeadImg", from == null ? "" : from.s("memberHeadImg"), "createTime", n.s("t"), "page", page);
            if (box.equals("attention")) {
                v.put("title", n.s("title"));
            } else {
                boolean gone = gone(n.s("target")) || (n.l("commentId") != 0 && Store.find(st.comments, "commentId", n.l("commentId")) == null);
                v.with("type", n.i("type")).with("refId", n.l("refId")).with("replyId", n.l("replyId"))
                        .with("renrodexId", n.l("renrodexId")).with("renrodexName", st.starName(n.l("renrodexId")))
                        .with("content", n.s("content")).with("toContent", n.s("toContent")).with("toMember", n.s("toMember"))
                        .with("toMemberId", n.l("toMemberId")).with("myMemberId", Store.id(me)).with("ynDel", gone ? 1 : 0);
            }
            out.add(v);
        }
        if (out.isEmpty()) {
            throw fail(201);
        }
        return out;
    }

    private boolean gone(String target) {
        return target.startsWith("topic:") && st.topic(Json.toLong(target.substring(6))) == null;
    }

    private Object system(Req q) {
        J me = st.need(q);
        List<J> out = new ArrayList<>();
        for (J n : Store.below(st.sysNotices(me), "messageId", q.l("sinceId"), q.size())) {
            st.put("read", "notice:" + n.l("messageId"), me, true);
            J star = st.star(n.l("renrodexId"));
            out.add(J.of("messageId", n.l("messageId"), "content", n.s("content"), "contentId", n.l("contentId"),
                    "contentType", n.i("contentType"), "createTime", n.s("t"), "pushType", n.i("pushType"),
                    "renrodexId", n.l("renrodexId"), "renrodexName", star == null ? "" : star.s("renrodexName"),
                    "renrodexLogo", star == null ? "" : star.s("appLogo")));
        }
        if (out.isEmpty()) {
            throw fail(201);
        }
        return out;
    }
}
