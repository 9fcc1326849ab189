/*
 * BaseResponse subclass whose payload is a single Topic, held in the public data field and
 * mirrored by its accessors.
 */
package cn.renrodex.api.topic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.topic.model.Topic;

public class TopicModelResponse extends BaseResponse {

	public Topic data;

    public Topic getData() {
        return data;
    }

    public void setData(Topic data) {
        this.data = data;
    }
}
