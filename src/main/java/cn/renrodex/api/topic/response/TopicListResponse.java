/*
 * BaseResponse subclass whose payload is a TopicList, held in the public data field and mirrored
 * by its accessors.
 */
package cn.renrodex.api.topic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.topic.model.TopicList;

public class TopicListResponse extends BaseResponse {

	public TopicList data;

    public TopicList getData() {
        return data;
    }

    public void setData(TopicList data) {
        this.data = data;
    }
}
