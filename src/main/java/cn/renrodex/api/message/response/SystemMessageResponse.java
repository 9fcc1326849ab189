/*
 * Response wrapper whose data is the list of system notices.
 */
package cn.renrodex.api.message.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.message.model.SystemMessage;

import java.util.List;

public class SystemMessageResponse extends BaseResponse {

    public List<SystemMessage> data;
}
