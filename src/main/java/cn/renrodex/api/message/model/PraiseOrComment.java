/*
 * Besides type and ids, a notice carries the acting member, the member it addresses (toMember,
 * toMemberId), both texts, and the ynDel and page values as sent.
 */
package cn.renrodex.api.message.model;

/**
 * A praise or comment notice; type 1/2 topic, 3 news, 4 concert, 5 video.
 */
public class PraiseOrComment {

    public int type;
    public long refId;
    public long replyId;
    public long renrodexId;
    public String renrodexName;
    public long memberId;
    public String memberName;
    public String memberHeadImg;
    public String content;
    public String toContent;
    public String toMember;
    public long toMemberId;
    public long myMemberId;
    public String createTime;
    public int ynDel;
    public int page;
}
