/*
 * Serializable event with no fields, so only its type carries meaning.
 */
package cn.renrodex.activity.event;

import java.io.Serializable;

public class TopicEvent implements Serializable {

	private static final long serialVersionUID = 7833313430722897766L;

}
