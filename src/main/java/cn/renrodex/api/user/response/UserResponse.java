/*
 * Response whose data payload is one User session record.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.User;

public class UserResponse extends BaseResponse {

    public User data;
}
