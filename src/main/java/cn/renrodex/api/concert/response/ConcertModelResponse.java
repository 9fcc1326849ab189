/*
 * Adds to BaseResponse a single Concert in a data field, reachable directly or through its getter
 * and setter.
 */
package cn.renrodex.api.concert.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.dynamic.model.Concert;

public class ConcertModelResponse extends BaseResponse {

    public Concert data;

    public Concert getData() {
        return data;
    }

    public void setData(Concert data) {
        this.data = data;
    }
}
