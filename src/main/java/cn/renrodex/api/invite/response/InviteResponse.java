/*
 * Adds an Invite payload to BaseResponse; it is held in the public data field and stays null until
 * it is set.
 */
package cn.renrodex.api.invite.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.invite.model.Invite;

/**
 * @Description: 邀请码response
 */
public class InviteResponse extends BaseResponse {

    public Invite data;

    public Invite getData() {
        return data;
    }

    public void setData(Invite data) {
        this.data = data;
    }
}
