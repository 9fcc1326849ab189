/*
 * One news entry with text, image and video links, int counters and flags, and a list of topic
 * Comments; NewsResponse delivers a list of these.
 */
package cn.renrodex.api.user.model;

import cn.renrodex.api.topic.model.Comment;

import java.util.List;

/**
 * heigth is the key the server sends.
 */
public class News {

    public long newsId;
    public long renrodexId;
    public String title;
    public String summary;
    public String content;
    public String imgUrl;
    public List<String> contentImg;
    public int width;
    public int heigth;
    public String videoUrl;
    public String source;
    public String createTime;
    public long sortTime;
    public long collectId;
    public int praiseCount;
    public int commentCount;
    public int ynPraise;
    public int collect;
    public List<Comment> cmtList;
}
