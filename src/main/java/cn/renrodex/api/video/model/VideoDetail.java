package cn.renrodex.api.video.model;

import cn.renrodex.api.topic.model.Comment;

import java.util.List;

/**
 * The video with its first page of comments.
 */
public class VideoDetail {

    public Video video;
    public List<Comment> commentList;
}
