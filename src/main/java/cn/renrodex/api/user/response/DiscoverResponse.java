/*
 * Response whose data payload is a single Discover object.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.Discover;

public class DiscoverResponse extends BaseResponse {

    public Discover data;
}
