/*
 * Serializable wrapper holding one TimeLine in data; unlike the other responses here it does not
 * extend BaseResponse.
 */
package cn.renrodex.api.timeline.response;

import cn.renrodex.api.timeline.model.TimeLine;

import java.io.Serializable;

public class TimeLineResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public TimeLine data;
}
