/*
 * Response whose data holds one int followStatus in the nested Favor.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;

public class FavorResponse extends BaseResponse {

    public Favor data;

    public static class Favor {
        public int followStatus;
    }
}
