// Part of the stand-in for the app's backend: topics with images, their likes, tag pages and tags.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Topics extends Area {
    Topics(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Api> r) {
        r.put("topic/getTopic", this::get);
        r.put("topic/addTopic", this::add);
        r.put("topic/deleteTopic", this::delete);
        r.put("topic/supportTopic", this::support);
        r.put("filter/queryTopics", q -> page(q, st.topicsOf(0, q.l("renrodexId"))));
        r.put("topic/getTopicByMid", q -> page(q, st.topicsOf(Store.id(st.need(q)), q.l("renrodexId"))));
        r.put("topic/getPtopicList", q -> {
            J me = st.me(q);
            return J.of("topicList", page(q, st.topicsOf(0, q.l("renrodexId"))), "member", me == null ? null : st.memberView(me, me),
                    "followStatus", 0, "timeYnOpen", 1);
        });
        r.put("topic/getTagTopic", this::tagTopics);
        r.put("tag/getTags", q -> Store.starPage(st.tags, q.l("renrodexId"), "tagId", q.l("sinceId"), q.size()));
    }

    /** A page of topics (sorted newest first) below the sortTime cursor sinceId. */
    private List<J> page(Req q, List<J> sorted) {
        J me = st.me(q);
        List<J> out = new ArrayList<>();
        for (J t : Store.below(sorted, "t", q.l("sinceId"), q.size())) {
            out.add(st.topicView(t, me));
        }
        return out;
    }

    private Object get(Req q) {
        J t = st.topic(q.l("topicId"));
        if (t == null) {
            throw fail(214);
        }
        J me = st.me(q);
        return st.topicView(t, me).with("commentList", Comments.list(st, "topic:" + t.l("topicId"), 0, 10, me));
    }

    /** Creates a topic with the given image URLs. */
    static J create(Store st, J me, long starId, long tagId, String title, String content, List<String> urls) {
        J t = J.of("topicId", st.id(), "renrodexId", starId, "memberId", Store.id(me), "tagId", tagId, "title", title,
                "content", content, "images", urls, "ynTop", 0, "t", st.tick());
        st.topics.add(t);
        return t;
    }

    private Object add(Req q) {
        J me = st.need(q);
        long sid = q.l("renrodexId");
        if (st.star(sid) == null) {
            throw fail(210);
        }
        String title = q.s("title").trim();
        String content = q.s("content").trim();
        if (title.isEmpty() && content.isEmpty() && q.numbered().isEmpty()) {
            throw fail(202);
        }
        if (title.length() > 200) {
            throw fail(208);
        }
        long tagId = q.l("tagId");
        J tag = Store.find(st.tags, "tagId", tagId);
        if (tagId != 0 && (tag == null || tag.l("renrodexId") != sid)) {
            throw fail(210);
        }
        // the file parts "0".."8" become its images in order
        J t = create(st, me, sid, tagId, title, content, st.web.store(q.numbered()));
        q.top.put("topicId", t.l("topicId"));
        return null;
    }

    private Object delete(Req q) {
        J me = st.need(q);
        J t = st.topic(q.l("topicId"));
        if (t == null) {
            throw fail(207);
        }
        if (t.l("memberId") != Store.id(me)) {
            throw fail(208);
        }
        t.put("deleted", 1);
        return null;
    }

    /** torcType 1 the topic, 2 one of its comments; type 1 like, 0 unlike. */
    private Object support(Req q) {
        J me = st.need(q);
        boolean on = q.i("type") == 1;
        if (q.i("torcType") == 2) {
            J c = Store.find(st.comments, "commentId", q.l("sourceId"));
            if (c == null) {
                throw fail(210);
            }
            Comments.like(st, me, c, on);
            return null;
        }
        J t = st.topic(q.l("sourceId"));
        if (t == null) {
            throw fail(207);
        }
        like(st, me, t, on);
        return null;
    }

    /** Likes a topic; a new like sends a praise notice to its author. */
    static void like(Store st, J me, J t, boolean on) {
        String target = "topic:" + t.l("topicId");
        if (st.put("like", target, me, on) && on) {
            st.note(t.l("memberId"), me, "zan", J.of("type", 1, "refId", t.l("topicId"), "target", target,
                    "renrodexId", t.l("renrodexId"), "content", "赞了你的帖子", "toContent", t.s("title")));
        }
    }

    private Object tagTopics(Req q) {
        J tag = Store.find(st.tags, "tagId", q.l("tagId"));
        if (tag == null) {
            throw fail(210);
        }
        List<J> tagged = new ArrayList<>();
        Set<Long> people = new HashSet<>();
        for (J t : st.topicsOf(0, tag.l("renrodexId"))) {
            if (t.l("tagId") == tag.l("tagId")) {
                tagged.add(t);
                people.add(t.l("memberId"));
            }
        }
        return J.of("list", page(q, tagged), "personCount", people.size(), "topicCount", tagged.size(),
                "tagDescribe", tag.s("describe"), "tagUrl", tag.s("logoUrl"), "status", tag.i("status"));
    }
}
