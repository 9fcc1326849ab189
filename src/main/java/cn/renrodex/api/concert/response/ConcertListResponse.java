/*
 * Adds to BaseResponse a data field holding a list of Concert objects, reachable directly or
 * through its accessors.
 */
package cn.renrodex.api.concert.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.dynamic.model.Concert;

import java.util.List;

public class ConcertListResponse extends BaseResponse {
    public List<Concert> data;

    public List<Concert> getData() {
        return data;
    }

    public void setData(List<Concert> data) {
        this.data = data;
    }
}
