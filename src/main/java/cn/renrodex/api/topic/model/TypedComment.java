package cn.renrodex.api.topic.model;

/**
 * One comment row as parsed from the list response.
 */
public class TypedComment {

	public long commentId; // 评论id

	public long user_id; // 用户id

	public String user_nick; // 用户昵称

	public String user_headImg; // 用户头像

	public String content; // 评论内容

	public int pariseCount; // 点赞数

	public int ynPraise; // 是否点赞

	public String commentTime; // 评论日期

	public int type; // 来源

}
