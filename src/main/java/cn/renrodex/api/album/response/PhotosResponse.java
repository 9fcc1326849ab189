/*
 * Response whose data is a list of albums, each a Photo with its cover.
 */
package cn.renrodex.api.album.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.album.model.Photo;

import java.util.List;

public class PhotosResponse extends BaseResponse {

    public List<Photo> data;
}
