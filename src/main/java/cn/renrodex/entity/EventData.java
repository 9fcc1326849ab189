/*
 * Holds the int codes 1 to 4 that mark event kinds; it has no instance state.
 */
package cn.renrodex.entity;

public class EventData {

    //1点赞，2关注，3查询迈田消息是否有未读消息，4从我的话题外的页面话题关注
    public final static int FavClick = 1;
    public final static int CollectClick = 2;
    public final static int isChanged = 3;
    public final static int addtopicfrommy = 4;

}
