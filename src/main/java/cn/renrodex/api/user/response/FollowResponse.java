/*
 * Response whose data payload is a list of Follow entries.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.Follow;

import java.util.List;

public class FollowResponse extends BaseResponse {

    public List<Follow> data;
}
