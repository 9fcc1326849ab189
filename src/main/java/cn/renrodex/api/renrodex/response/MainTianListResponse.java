package cn.renrodex.api.renrodex.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.renrodex.model.RenroDexList;

/**
 * Response whose data field holds the parsed RenroDexList.
 */
public class MainTianListResponse extends BaseResponse {
	
	public RenroDexList data;
}
