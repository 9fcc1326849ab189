/*
 * Extends the base response with a single Adv payload, held in a public field that also has a
 * getter and setter.
 */
package cn.renrodex.api.advert.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.advert.model.Adv;

public class AdvResponse extends BaseResponse{
	public Adv data;

	public Adv getData() {
		return data;
	}

	public void setData(Adv data) {
		this.data = data;
	}
}
