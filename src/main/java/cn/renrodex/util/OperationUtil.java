/*
 * Posts a new DialogEvent on the default EventBus. The no-argument and Map overloads set
 * isOperation true, and the Map one also attaches args. The String overload sets only the event
 * flag.
 */
package cn.renrodex.util;

import cn.renrodex.entity.DialogEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class OperationUtil {
	
	public static void postEvent(Map<String,Object> args){
		DialogEvent event = new DialogEvent();
    	event.isOperation =  true;
    	event.args =  args;
    	EventBus.getDefault().post(event);
	}
	
	public static void postEvent(){
		DialogEvent event = new DialogEvent();
    	event.isOperation =  true;
    	EventBus.getDefault().post(event);
	}
	
	public static void postEvent(String flag){
		DialogEvent event = new DialogEvent();
		event.event =  flag;
    	EventBus.getDefault().post(event);
	}
}
