/*
 * Groups timeline items into two lists, data and dynamic, plus an int flag; the accessors hand the
 * lists over by reference, not as copies.
 */
package cn.renrodex.api.timeline.model;

import java.io.Serializable;
import java.util.List;

public class TimeLine implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both lists stay null until set, since nothing here creates them.
	 */
	public List<TimeLineItem> data;
	public List<TimeLineItem> dynamic;
	public int isForbid; //是否禁言
	
	public List<TimeLineItem> getDynamic() {
		return dynamic;
	}

	public void setDynamic(List<TimeLineItem> dynamic) {
		this.dynamic = dynamic;
	}

	public List<TimeLineItem> getData() {
		return data;
	}

	public void setData(List<TimeLineItem> data) {
		this.data = data;
	}

	public int getIsForbid() {
		return isForbid;
	}

	public void setIsForbid(int isForbid) {
		this.isForbid = isForbid;
	}
	
}
