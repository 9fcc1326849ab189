/*
 * Response whose data payload is one VideoDetail object.
 */
package cn.renrodex.api.video.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.video.model.VideoDetail;

public class VideoResponse extends BaseResponse {

    public VideoDetail data;
}
