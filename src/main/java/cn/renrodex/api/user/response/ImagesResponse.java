/*
 * Holds a list of images returned by a request.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.album.model.Image;

import java.util.List;

public class ImagesResponse {
	/**
	 * 返回数据
	 */
	public List<Image> data;
}
