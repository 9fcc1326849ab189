/*
 * Plain record of one video: ids, title, image and video links, source, publish time, counters and
 * two int flags.
 */
package cn.renrodex.api.video.model;

public class Video {

    public long videoId;
    public long renrodexId;
    public String title;
    public String logoUrl;
    public String videoUrl;
    public String source;
    public String publishTime;
    public int praiseCount;
    public int commentCount;
    public int ynPraise;
    public int collect;
}
