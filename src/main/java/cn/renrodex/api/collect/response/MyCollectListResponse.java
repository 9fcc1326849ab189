/*
 * Response whose data is one MyCollectList: count, image row and items.
 */
package cn.renrodex.api.collect.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.collect.model.MyCollectList;

public class MyCollectListResponse extends BaseResponse {

    public MyCollectList data;
}
