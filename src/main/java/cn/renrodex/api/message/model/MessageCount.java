/*
 * Carries four int counters for the message centre, one per category; each counter is 0 until it
 * is set.
 */
package cn.renrodex.api.message.model;

public class MessageCount {

    public int sysCount;//系统消息未读条数
    public int commentCount;//评论消息未读条数
    /**
     * This field is named attention, without the Count suffix the other three use, and
     * getAttention and setAttention follow that name.
     */
    public int attention;//用户关注的消息
    public int zanCount;//点赞

    public int getSysCount() {
        return sysCount;
    }

    public void setSysCount(int sysCount) {
        this.sysCount = sysCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }
}
