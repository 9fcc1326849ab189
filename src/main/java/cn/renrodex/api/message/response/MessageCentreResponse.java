/*
 * Wraps one MessageCentreDetail, the counts plus the conversation list, in a data field.
 */
package cn.renrodex.api.message.response;

import cn.renrodex.api.message.model.MessageCentreDetail;

public class MessageCentreResponse {

    public MessageCentreDetail data;

    public MessageCentreDetail getData() {
        return data;
    }

    public void setData(MessageCentreDetail data) {
        this.data = data;
    }
}
