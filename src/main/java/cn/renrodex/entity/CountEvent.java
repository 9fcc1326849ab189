/*
 * Carries one counter change, such as like, comment or follow counts or unread-message state, to
 * receivers of the event; type starts at -1.
 */
package cn.renrodex.entity;

import cn.renrodex.api.renrodex.response.RenroDexSignResponse;

/**
 * 计数器变化消息事件
 */
public class CountEvent {

    public int type=-1;

    public String content;
    public int isSupport;//点赞状态
    public int favcount;//点赞数
    public boolean isAccessed;
    public long id;
    public boolean updateCheckedStar;//更新点赞
    public int commentcount;//评论数

    public int isCollect;//关注状态
    public int ynSubscription;

    public boolean hasNoReadMsg;		//是否有未读消息
    public RenroDexSignResponse response;

}
