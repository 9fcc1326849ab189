/*
 * Groups the unread counters in a MessageCount with a list of Message conversation entries;
 * MessageCentreResponse wraps one of these in its data field.
 */
package cn.renrodex.api.message.model;

import java.util.List;

public class MessageCentreDetail {

    public MessageCount count;//消息数量
    public List<Message> privateMessage;//私信

    public MessageCount getCount() {
        return count;
    }

    public void setCount(MessageCount count) {
        this.count = count;
    }

    public List<Message> getPrivateMessage() {
        return privateMessage;
    }

    public void setPrivateMessage(List<Message> privateMessage) {
        this.privateMessage = privateMessage;
    }
}
