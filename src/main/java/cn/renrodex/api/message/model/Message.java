/*
 * Holds one conversation entry for the message centre: the other member's id, nickname and head
 * image, a text, a send time and an unread count. The fields are public and also have plain
 * getters and setters, and both routes read and write the same values.
 */
package cn.renrodex.api.message.model;

public class Message {

    public String content;//内容
    public String memberNickName;//会话人的昵称
    /**
     * sendTime is kept as a String, unlike the long talkTime in PrivateMessageData, so it is not
     * parsed here.
     */
    public String sendTime;//上次发的消息的时间
    public long memberId;//私信用户ID
    public String memberHeadImg;//私信用户头像
    public int noRead;//未读

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberHeadImg() {
        return memberHeadImg;
    }

    public void setMemberHeadImg(String memberHeadImg) {
        this.memberHeadImg = memberHeadImg;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }
}
