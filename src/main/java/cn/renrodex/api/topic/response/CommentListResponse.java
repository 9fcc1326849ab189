/*
 * Response for one page of comments; ConcertsActivity parses it with GsonUtils and replaces or
 * extends its list with data.
 */
package cn.renrodex.api.topic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.topic.model.Comment;

import java.util.List;

public class CommentListResponse extends BaseResponse {

    public List<Comment> data;
}
