/*
 * Serializable bean for one timeline entry: owner and resource ids, place, display and sort times,
 * origin and video flags, a type, title, diary id and content. Each field is public and has a
 * getter and setter that store values unchecked.
 */
package cn.renrodex.api.timeline.model;

import java.io.Serializable;

public class TimeLineItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public long sourceId; //资源Id
	public long renrodexId; //用户迈田Id
	public String place; //地点
	public String dynamicTime; //动态时间
	/**
	 * Numeric key for ordering entries, kept apart from dynamicTime, which is held only as text.
	 */
	public long sortTime; //排序时间
	/**
	 * Unlike the other ids this is an int, so it holds at most 2147483647.
	 */
	public int timeId; //时光轴Id
	/**
	 * The setter takes any int, so values other than 1 and 0 are not rejected here; the same holds
	 * for isVideo.
	 */
	public int isOperation; // 1：是运营后台的数据 0：不是运营后台的数据
	public int isVideo; // 1：包含视频 0：无视频
	public int type; // 类型
	public String title; //标题
	public long diaryId; //日记Id
	public String content; //内容
	
	public long getSourceId() {
		return sourceId;
	}
	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}
	public long getRenrodexId() {
		return renrodexId;
	}
	public void setRenrodexId(long renrodexId) {
		this.renrodexId = renrodexId;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getDynamicTime() {
		return dynamicTime;
	}
	public void setDynamicTime(String dynamicTime) {
		this.dynamicTime = dynamicTime;
	}
	public long getSortTime() {
		return sortTime;
	}
	public void setSortTime(long sortTime) {
		this.sortTime = sortTime;
	}
	public int getTimeId() {
		return timeId;
	}
	public void setTimeId(int timeId) {
		this.timeId = timeId;
	}
	public int getIsOperation() {
		return isOperation;
	}
	public void setIsOperation(int isOperation) {
		this.isOperation = isOperation;
	}
	public int getIsVideo() {
		return isVideo;
	}
	public void setIsVideo(int isVideo) {
		this.isVideo = isVideo;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getDiaryId() {
		return diaryId;
	}
	public void setDiaryId(long diaryId) {
		this.diaryId = diaryId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
