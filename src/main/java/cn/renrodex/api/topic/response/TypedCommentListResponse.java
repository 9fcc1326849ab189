/*
 * Gson target for a comment-list reply, holding the comments in data.
 */
package cn.renrodex.api.topic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.topic.model.TypedComment;

import java.util.List;

public class TypedCommentListResponse extends BaseResponse {

	public List<TypedComment> data;
}
