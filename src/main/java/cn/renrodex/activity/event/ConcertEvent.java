/*
 * Serializable event holding a concert id and an int ynSubscription value, both set once in the
 * constructor.
 */
package cn.renrodex.activity.event;

import java.io.Serializable;

public class ConcertEvent implements Serializable {

	private static final long serialVersionUID = 3326200492842814652L;
	public long concertId;
	public int ynSubscription;

	public ConcertEvent(long concertId, int ynSubscription) {
		this.concertId = concertId;
		this.ynSubscription = ynSubscription;
	}
}
