/*
 * Response carrying a list of TimeData items as its data.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.user.model.TimeData;

import java.util.List;

public class TimeLinesResponse extends BaseResponse {

    public List<TimeData> data;
}
