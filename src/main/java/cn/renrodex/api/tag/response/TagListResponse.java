/*
 * Response wrapper whose data is a list of Tag entries.
 */
package cn.renrodex.api.tag.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.tag.model.Tag;

import java.util.List;

public class TagListResponse extends BaseResponse {

    public List<Tag> data;
}
