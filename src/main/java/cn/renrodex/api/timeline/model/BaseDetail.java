/*
 * Shared detail fields: title, content, logo, publish time, the collect and bless flags, and lists
 * of images and videos.
 */
package cn.renrodex.api.timeline.model;

import java.util.List;

public class BaseDetail {

    public String title;
    public String content;
    public String logoUrl;
    public String publisTime;
    public int isCollect;
    public int ynBless;
    public List<BaseDetailPic> picList;
    public List<BaseDetailVideo> videoList;
}
