/*
 * Adds to BaseResponse a DynamicList in a data field, which is public and also has a getter and
 * setter.
 */
package cn.renrodex.api.concert.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.dynamic.model.DynamicList;

public class ConcertResponse extends BaseResponse {

    public DynamicList data;

    public DynamicList getData() {
        return data;
    }

    public void setData(DynamicList data) {
        this.data = data;
    }
}
