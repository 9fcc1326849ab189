/*
 * Response carrying a list of MTMessage items as its data.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.MTMessage;

import java.util.List;

public class MessageResponse extends BaseResponse {

    public List<MTMessage> data;
}
