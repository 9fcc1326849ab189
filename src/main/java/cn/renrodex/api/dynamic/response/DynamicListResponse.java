/*
 * Adds a DynamicList payload to BaseResponse, reachable as the public data field or through its
 * getter and setter.
 */
package cn.renrodex.api.dynamic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.dynamic.model.DynamicList;

public class DynamicListResponse extends BaseResponse{

    public DynamicList data;

    public DynamicList getData() {
        return data;
    }

    public void setData(DynamicList data) {
        this.data = data;
    }
}
