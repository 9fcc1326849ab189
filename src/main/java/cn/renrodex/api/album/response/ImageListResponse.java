/*
 * Response that carries an ImageList payload in data alongside the shared BaseResponse fields.
 */
package cn.renrodex.api.album.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.album.model.ImageList;

public class ImageListResponse extends BaseResponse {

    public ImageList data;

    public ImageList getData() {
        return data;
    }

    public void setData(ImageList data) {
        this.data = data;
    }
}
