// Part of the stand-in for the app's backend: one comment store for topics, news, videos, concerts and timeline items.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Comments extends Area {
    Comments(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("topic/getComment", q -> list(st, topic(q), q.l("sinceId"), q.size(), st.me(q)));
        r.put("topic/addComment", q -> add(q, topic(q)));
        r.put("topic/delComment", this::del);
        r.put("news/findCommentList", q -> list(st, news(q), q.l("sinceId"), q.size(), st.me(q)));
        r.put("news/comment", q -> add(q, news(q)));
        r.put("news/delComment", this::del);
        r.put("news/parise", q -> praise(q, true));
        r.put("news/cancelParise", q -> praise(q, false));
        r.put("video/findCommentList", q -> list(st, video(q), q.l("sinceId"), q.size(), st.me(q)));
        r.put("video/comment", q -> add(q, video(q)));
        r.put("video/delComment", this::del);
        r.put("video/commentPraise", q -> praise(q, q.i("type") == 1));
        r.put("time/findCommentList", q -> list(st, time(q, q.i("type")), q.l("sinceId"), q.size(), st.me(q)));
        r.put("time/comment", q -> add(q, time(q, q.i("type"))));
        r.put("time/delComment", this::del);
        r.put("concert/findCommentList", q -> list(st, time(q, 1), q.l("sinceId"), q.size(), st.me(q)));
        r.put("concert/comment", q -> add(q, time(q, 1)));
        r.put("concert/delComment", this::del);
        r.put("concert/parise", q -> praise(q, true));
        r.put("concert/cancelParise", q -> praise(q, false));
    }

    /** The commented thing: {target, star id, owner member id (0 = none), title, notice type (0 = none), source id}. */
    private Object[] topic(Req q) {
        J t = st.topic(q.l("topicId"));
        if (t == null) {
            throw fail(214);
        }
        return new Object[] {"topic:" + t.l("topicId"), t.l("renrodexId"), t.l("memberId"), t.s("title"), 1, t.l("topicId")};
    }

    private Object[] news(Req q) {
        J n = Store.find(st.news, "newsId", q.l("newsId"));
        if (n == null) {
            throw fail(214);
        }
        return new Object[] {"news:" + n.l("newsId"), n.l("renrodexId"), 0L, n.s("title"), 3, n.l("newsId")};
    }

    private Object[] video(Req q) {
        J v = Store.find(st.videos, "videoId", q.l("videoId"));
        if (v == null) {
            throw fail(214);
        }
        return new Object[] {"video:" + v.l("videoId"), v.l("renrodexId"), 0L, v.s("title"), 5, v.l("videoId")};
    }

    /** Timeline comments carry the source id as concertId and its time type as type (concert/* = type 1). */
    private Object[] time(Req q, int type) {
        J t = st.time(type, q.l("concertId"));
        if (t == null) {
            throw fail(210);
        }
        return new Object[] {Store.timeTarget(t), t.l("renrodexId"), 0L, t.s("title"), t.i("type") == 1 ? 4 : 0, t.l("timeId")};
    }

    static List<J> list(Store st, Object[] thing, long since, int size, J me) {
        return list(st, (String) thing[0], since, size, me);
    }

    /** A page of comments on a target, newest first, below the commentId cursor. */
    static List<J> list(Store st, String target, long since, int size, J me) {
        List<J> mine = new ArrayList<>();
        for (J c : st.comments) {
            if (c.s("target").equals(target) && !c.containsKey("deleted")) {
                mine.add(c);
            }
        }
        List<J> out = new ArrayList<>();
        for (J c : Store.below(Store.sortDesc(mine, "commentId"), "commentId", since, size)) {
            out.add(view(st, c, me));
        }
        return out;
    }

    /** One comment under every name the app's screens read. */
    static J view(Store st, J c, J me) {
        J m = st.member(c.l("memberId"));
        J quoted = Store.find(st.comments, "commentId", c.l("quoteCommentId"));
        J qm = quoted == null ? null : st.member(quoted.l("memberId"));
        String target = "comment:" + c.l("commentId");
        String name = m == null ? "" : m.s("memberNickname");
        String head = m == null ? "" : m.s("memberHeadImg");
        int likes = st.count("like", target);
        int mine = st.flag("like", target, me);
        return J.of("commentId", c.l("commentId"), "memberId", c.l("memberId"), "memberNickname", name, "memberNickName", name,
                "memberHeadImg", head, "createTime", c.s("t"), "commentTime", c.s("t"), "content", c.s("content"),
                "favorCount", likes, "praiseCount", likes, "pariseCount", likes, "isSupport", mine, "ynPraise", mine,
                "quoteMemberId", qm == null ? 0 : Store.id(qm), "quoteMemberName", qm == null ? "" : qm.s("memberNickname"),
                "user_id", String.valueOf(c.l("memberId")), "user_nick", name, "user_headImg", head);
    }

    /** Adds a comment; the owner of the thing and the quoted member get comment notices. */
    private Object add(Req q, Object[] thing) {
        J me = st.need(q);
        String content = q.s("content").trim();
        if (content.isEmpty()) {
            throw fail(202);
        }
        long quote = q.l("quoteCommentId");
        J quoted = quote == 0 ? null : Store.find(st.comments, "commentId", quote);
        if (quote != 0 && (quoted == null || !quoted.s("target").equals(thing[0]))) {
            throw fail(210);
        }
        String target = (String) thing[0];
        long cid = st.id();
        st.comments.add(J.of("commentId", cid, "target", target, "memberId", Store.id(me), "content", content,
                "quoteCommentId", quote, "renrodexId", thing[1], "ref", thing[5], "noteType", thing[4], "t", st.tick()));
        if (target.startsWith("time:")) {
            st.put("op", target, me, true);
        }
        int type = (Integer) thing[4];
        long owner = (Long) thing[2];
        long quotedId = quoted == null ? 0 : quoted.l("memberId");
        if (type != 0 && quotedId != 0) {
            st.note(quotedId, me, "comment", notice(thing, cid, content, type == 1 ? 2 : type, st.member(quotedId)));
        }
        if (type == 1 && owner != quotedId) {
            st.note(owner, me, "comment", notice(thing, cid, content, 1, st.member(owner)));
        }
        q.top.put("commentId", cid);
        return null;
    }

    private static J notice(Object[] thing, long cid, String content, int type, J to) {
        return J.of("type", type, "refId", thing[5], "replyId", cid, "commentId", cid, "target", thing[0],
                "renrodexId", thing[1], "content", content, "toContent", thing[3], "toMemberId", Store.id(to),
                "toMember", to == null ? "" : to.s("memberNickname"));
    }

    private Object del(Req q) {
        J me = st.need(q);
        J c = Store.find(st.comments, "commentId", q.l("commentId"));
        if (c == null) {
            throw fail(210);
        }
        if (c.l("memberId") != Store.id(me)) {
            throw fail(208);
        }
        c.put("deleted", 1);
        return null;
    }

    private Object praise(Req q, boolean on) {
        J me = st.need(q);
        J c = Store.find(st.comments, "commentId", q.l("commentId"));
        if (c == null) {
            throw fail(210);
        }
        like(st, me, c, on);
        return null;
    }

    /** Likes a comment; a new like sends a praise notice to its author. */
    static void like(Store st, J me, J c, boolean on) {
        int type = c.i("noteType") == 1 ? 2 : c.i("noteType");
        if (st.put("like", "comment:" + c.l("commentId"), me, on) && on && type != 0) {
            st.note(c.l("memberId"), me, "zan", J.of("type", type, "refId", c.l("ref"), "commentId", c.l("commentId"),
                    "target", c.s("target"), "renrodexId", c.l("renrodexId"), "content", "赞了你的评论", "toContent", c.s("content")));
        }
    }
}
