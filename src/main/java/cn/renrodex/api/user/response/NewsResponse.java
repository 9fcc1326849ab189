/*
 * Response whose data payload is a list of News entries.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.News;

import java.util.List;

public class NewsResponse extends BaseResponse {

    public List<News> data;
}
