/*
 * Plain serializable bean for one video: ids, URLs and a type code, each a public field that its
 * getter and setter also read and write without checks.
 */
package cn.renrodex.api.timeline.model;

import java.io.Serializable;

/**
 * 迈田视频信息
 */
public class BaseDetailVideo implements Serializable{
	/**
	 * Java serialization checks this value when reading, so changing it stops earlier serialized
	 * copies from loading.
	 */
	private static final long serialVersionUID = 1L;
	
	public long sourceId; //资源Id
	public long videoId; //视频Id
	public String videoUrl; //视频地址
	public String videoLogoUrl; //视频logo地址
	public int type; //视频类型
	
	public long getSourceId() {
		return sourceId;
	}
	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}
	public long getVideoId() {
		return videoId;
	}
	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getVideoLogoUrl() {
		return videoLogoUrl;
	}
	public void setVideoLogoUrl(String videoLogoUrl) {
		this.videoLogoUrl = videoLogoUrl;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
