/*
 * Wraps one PrivateMessageData conversation in a data field, which is null until set.
 */
package cn.renrodex.api.message.response;

import cn.renrodex.api.message.model.PrivateMessageData;

public class PrivateMessageResponse {

    public PrivateMessageData data;

    public PrivateMessageData getData() {
        return data;
    }

    public void setData(PrivateMessageData data) {
        this.data = data;
    }
}
