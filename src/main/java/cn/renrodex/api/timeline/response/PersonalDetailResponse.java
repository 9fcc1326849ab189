/*
 * Response wrapper whose data field holds one Personal record, alongside what BaseResponse
 * provides.
 */
package cn.renrodex.api.timeline.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.timeline.model.Personal;

public class PersonalDetailResponse extends BaseResponse{

	public Personal data;
}
