/*
 * Response model whose data field carries a DynamicList parsed from the server.
 */
package cn.renrodex.api.concert.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.dynamic.model.DynamicList;

public class TypedCommendResponse extends BaseResponse {
	
	public DynamicList data;

}
