/*
 * Serializable collect event, read from the "collectevent" extra and passed to the topic list
 * fragment.
 */
package cn.renrodex.activity.event;

import java.io.Serializable;

public class CollectEvent implements Serializable {

	private static final long serialVersionUID = 5239698258739865121L;
	public long sourceId;
	public int type;
}
