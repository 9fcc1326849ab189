/*
 * Response whose data payload is a list of Video entries.
 */
package cn.renrodex.api.video.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.video.model.Video;

import java.util.List;

public class VideosResponse extends BaseResponse {

    public List<Video> data;
}
