/*
 * Concert data from the detail response. ConcertsActivity reads title, content, coverImg,
 * concertId, ynCollect and ynPraise from it. It also flips ynPraise in place on a praise tap and
 * back when the request fails.
 */
package cn.renrodex.api.dynamic.model;

import cn.renrodex.api.timeline.model.BaseDetailPic;
import cn.renrodex.api.timeline.model.BaseDetailVideo;

import java.util.List;

public class Concert {

    public long concertId;
    public String title;
    public String content;
    public String startTime;
    public String place;
    public String logoUrl;
    public String posterLargeUrl;
    public List<String> coverImg;
    public List<String> contentImg;
    public List<BaseDetailPic> picList;
    public List<BaseDetailVideo> videoList;
    public int status;
    public int ynCollect;
    public int ynGone;
    public int ynSubscription;
    public int ynPraise;
}
