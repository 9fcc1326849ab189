/*
 * Describes one private conversation: the other member's name, a talk time and the list of
 * PrivateMessage items. PrivateMessageResponse holds one of these as its data.
 */
package cn.renrodex.api.message.model;

import java.util.List;

public class PrivateMessageData {

    public String reMemberName;//私信用户名称
    /**
     * talkTime is a long while Message.sendTime is a String, so the two times need different
     * handling.
     */
    public long talkTime;//私信时间
    public List<PrivateMessage> messages;//私信内容

    public String getReMemberName() {
        return reMemberName;
    }

    public void setReMemberName(String reMemberName) {
        this.reMemberName = reMemberName;
    }

    public long getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(long talkTime) {
        this.talkTime = talkTime;
    }

    public List<PrivateMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<PrivateMessage> messages) {
        this.messages = messages;
    }
}
