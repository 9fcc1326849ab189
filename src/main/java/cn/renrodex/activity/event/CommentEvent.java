/*
 * Serializable comment event; topicId selects the topic whose reply count is raised.
 */
package cn.renrodex.activity.event;

import java.io.Serializable;

public class CommentEvent implements Serializable {

	private static final long serialVersionUID = -617610854726716169L;
	public long topicId;
}
