/*
 * Response wrapper whose data is a list of posts.
 */
package cn.renrodex.api.topic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.topic.model.Topic;

import java.util.List;

public class TopicResponse extends BaseResponse {

    public List<Topic> data;
}
