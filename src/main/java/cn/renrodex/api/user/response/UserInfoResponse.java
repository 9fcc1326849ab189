/*
 * Response whose data payload is one MemberList with profile.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.MemberList;

public class UserInfoResponse extends BaseResponse {

    public MemberList data;
}
