package cn.renrodex.api.message.model;

/**
 * type 0 is sent by me, 1 by the other member.
 */
public class PrivateMessage {

    public long smsId;
    public int type;
    public String content;
    /**
     * A long, unlike the string createTime of the other messages.
     */
    public long sendTime;
    public long memberId;
    public String memberHeadImg;
}
