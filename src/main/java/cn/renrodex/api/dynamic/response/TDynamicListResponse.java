/*
 * Same shape as DynamicListResponse, but it carries a TDynamicList payload in the public data
 * field.
 */
package cn.renrodex.api.dynamic.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.dynamic.model.TDynamicList;

public class TDynamicListResponse extends BaseResponse {
    public TDynamicList data;
    public TDynamicList getData() {
        return data;
    }

    public void setData(TDynamicList data) {
        this.data = data;
    }
}
