/*
 * Response carrying a list of topic Comment items as its data.
 */
package cn.renrodex.api.video.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.topic.model.Comment;

import java.util.List;

public class VideoCommentListResponse extends BaseResponse {

    public List<Comment> data;
}
