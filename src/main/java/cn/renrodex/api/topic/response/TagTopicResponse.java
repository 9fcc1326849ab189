/*
 * BaseResponse subclass whose payload is a TagTopicList, held in the public data field and
 * mirrored by its accessors.
 */
package cn.renrodex.api.topic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.topic.model.TagTopicList;

public class TagTopicResponse extends BaseResponse {

    public TagTopicList data;

    public TagTopicList getData() {
        return data;
    }

    public void setData(TagTopicList data) {
        this.data = data;
    }
}
