/*
 * Response whose data payload is a list of SubItem entries.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.SubItem;

import java.util.List;

public class SubItemResponse extends BaseResponse {

    public List<SubItem> data;
}
