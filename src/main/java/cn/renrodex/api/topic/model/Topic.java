/*
 * A post with its author, tag, counts, flags, images and comments. It implements Serializable, so
 * every nested type it holds, such as Img and Comment, must also be serializable for the whole
 * post to serialize.
 */
package cn.renrodex.api.topic.model;

import java.io.Serializable;
import java.util.List;

/**
 * width and height are those of the single image, -1 when unknown.
 */
public class Topic implements Serializable {

    /**
     * A fixed id, so Java serialization does not compute one from the class shape; changing fields
     * does not change it.
     */
    private static final long serialVersionUID = 1L;

    public long topicId;
    public long renrodexId;
    public long memberId;
    public String memberNickname;
    public String memberHeadImg;
    public String title;
    public String content;
    public long tagId;
    public String tagName;
    public String from;
    public String createTime;
    public long sortTime;
    public int favorCount;
    public int replyCount;
    public int isSupport;
    public int isCollect;
    public long collectId;
    public int ynTop;
    public List<String> img2;
    public List<Img> imgList;
    public int width;
    public int height;
    public List<Comment> commentList;

    /**
     * The only accessor; every other field is read directly.
     */
    public String getMemberNickname() {
        return memberNickname;
    }
}
