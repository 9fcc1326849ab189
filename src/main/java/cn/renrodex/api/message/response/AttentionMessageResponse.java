/*
 * Wraps a list of AttentionMessage items in a data field; the list stays null until it is set.
 */
package cn.renrodex.api.message.response;

import cn.renrodex.api.message.model.AttentionMessage;

import java.util.List;

public class AttentionMessageResponse {

    public List<AttentionMessage> data;

    public List<AttentionMessage> getData() {
        return data;
    }

    public void setData(List<AttentionMessage> data) {
        this.data = data;
    }
}
