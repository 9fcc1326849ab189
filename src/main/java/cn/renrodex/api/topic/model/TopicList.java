/*
 * Mutable holder that bundles a list of Topic objects with a Member and two integer values; every
 * field is public and also reachable through a getter and setter pair. It is the payload type that
 * TopicListResponse carries in its data field.
 */
package cn.renrodex.api.topic.model;

import cn.renrodex.api.user.model.Member;

import java.util.List;

public class TopicList {
    public int timeYnOpen;

    public List<Topic> topicList;

    public int followStatus;

    public Member member;

    public int getTimeYnOpen() {
        return timeYnOpen;
    }

    public void setTimeYnOpen(int timeYnOpen) {
        this.timeYnOpen = timeYnOpen;
    }

    public List<Topic> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<Topic> topicList) {
        this.topicList = topicList;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }
}
