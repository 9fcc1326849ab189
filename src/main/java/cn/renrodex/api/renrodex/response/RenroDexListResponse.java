/*
 * data stays null until it is set; the getter and setter simply read and replace that one
 * reference.
 */
package cn.renrodex.api.renrodex.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.renrodex.model.RenroDexList;

/**
 * Response wrapper whose payload is a RenroDexList.
 */
public class RenroDexListResponse extends BaseResponse {

    public RenroDexList data;

    public RenroDexList getData() {
        return data;
    }

    public void setData(RenroDexList data) {
        this.data = data;
    }
}
