/*
 * Response wrapper adding a data field with one BaseDetail to what BaseResponse provides.
 */
package cn.renrodex.api.timeline.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.timeline.model.BaseDetail;

public class BaseDetailResponse extends BaseResponse{

	public BaseDetail data;
}
