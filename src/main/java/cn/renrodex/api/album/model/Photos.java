/*
 * Wraps a list of topic Img objects for Java serialization; fillImgs builds that list from plain
 * URL strings.
 */
package cn.renrodex.api.album.model;

import cn.renrodex.api.topic.model.Img;
import cn.renrodex.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Photos implements Serializable {

	private static final long serialVersionUID = 6475469447025251612L;

	public List<Img> photos;

	/**
	 * Replaces photos with a new list holding one Img per URL in the same order, so any earlier
	 * entries are dropped.
	 */
	public void fillImgs(List<String> urls) {

		int size = ListUtils.getSize(urls);

		photos = new ArrayList<Img>();

		for (int i = 0; i < size; i++) {

			Img img = new Img(urls.get(i));

			photos.add(img);
		}
	}

	public List<Img> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Img> photos) {
		this.photos = photos;
	}

}
