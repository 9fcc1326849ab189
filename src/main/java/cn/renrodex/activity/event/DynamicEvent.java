/*
 * Serializable event with an int countinueDays and a long renroDexId, both public fields set
 * directly.
 */
package cn.renrodex.activity.event;

import java.io.Serializable;

public class DynamicEvent implements Serializable {

	private static final long serialVersionUID = 8125087996630692769L;
	public int countinueDays;
	public long renroDexId;
}
