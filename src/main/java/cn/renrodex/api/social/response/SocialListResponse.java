/*
 * Response that adds a list of social posts to the shared base response fields.
 */
package cn.renrodex.api.social.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.social.model.Social;

import java.util.List;

/**
 * 获取动态列表返回类
 */
public class SocialListResponse extends BaseResponse {

	/**
	 * Null until set; the setter stores the given list without copying it.
	 */
	public List<Social> data;

	public List<Social> getData() {
		return data;
	}

	public void setData(List<Social> data) {
		this.data = data;
	}

}
