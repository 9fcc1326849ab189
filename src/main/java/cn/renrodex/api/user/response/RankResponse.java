/*
 * Response whose data payload is one RankList of rows.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.RankList;

public class RankResponse extends BaseResponse {

    public RankList data;
}
