/*
 * Serializable carrier of one image id, suited to an Intent extra.
 */
package cn.renrodex.activity.event;

import java.io.Serializable;

public class AlbumEvent implements Serializable {

	private static final long serialVersionUID = 3852028804875195845L;
	public long imageId;

	public AlbumEvent(long imageId) {
		this.imageId = imageId;
	}
}
