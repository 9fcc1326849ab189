/*
 * Response body whose data field carries a MusicList, alongside whatever BaseResponse already
 * holds.
 */
package cn.renrodex.api.music.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.music.model.MusicList;

public class MusicModelResponse extends BaseResponse {

	public MusicList data;

	public MusicList getData() {
		return data;
	}

	public void setData(MusicList data) {
		this.data = data;
	}
	
}
