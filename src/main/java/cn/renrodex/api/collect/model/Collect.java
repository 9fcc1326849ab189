package cn.renrodex.api.collect.model;

/**
 * A collected item; type 3 news, 4 topic, 5 video.
 */
public class Collect {

    public long collectId;
    public long sourceId;
    /**
     * Collected images are not listed here. MyCollectList.photo holds them.
     */
    public int type;
    public String title;
    public String content;
    public String imgUrl;
    public long collectTime;
}
