/*
 * Response wrapper carrying a list of Personal records in data, on top of BaseResponse.
 */
package cn.renrodex.api.timeline.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.timeline.model.Personal;

import java.util.List;

public class PersonalResponse extends BaseResponse{

	
	public List<Personal> data;
}
