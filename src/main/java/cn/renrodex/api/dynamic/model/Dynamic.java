/*
 * One feed entry class carries the fields of all five entry types, so for any given entry most
 * fields are empty. The type code decides which fields a screen reads.
 */
package cn.renrodex.api.dynamic.model;

import java.util.List;

/**
 * One feed item; type 1 news, 2 topic, 3 album, 4 social post, 5 video.
 */
public class Dynamic {

    public int type;
    public long sourceId;
    public String title;
    public String content;
    public String dynamicTime;
    public long sortTime;
    public int favorCount;
    public int isSupport;
    public int replyCount;
    public int isHot;
    public String logoUrl;
    public List<String> imgUrl;
    public List<String> img2;
    public int width;
    public int height;
    public String memberNickName;
    public String memberLogoUrl;
    public long tagId;
    public String tagName;
    public long albumId;
    public String photoName;
    public int imageNum;
    /**
     * Each SimpleAlbum is either an image url with its index among the entry's images, or an
     * album.
     */
    public List<SimpleAlbum> album;
    public int socialType;
    public String artId;
    public String statusId;
    public String source;
    public String videoLogo;
}
