/*
 * Response body whose data field carries a single News item, alongside whatever BaseResponse
 * holds.
 */
package cn.renrodex.api.news.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.News;

public class NewsModelResponse extends BaseResponse {
	
	public News data;

	public News getData() {
		return data;
	}

	public void setData(News data) {
		this.data = data;
	}
	
}
