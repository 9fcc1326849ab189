/*
 * One ranking row: member id, nickname, avatar link and two ints.
 */
package cn.renrodex.api.user.model;

public class RankItem {

    public long memberId;
    public String nickName;
    public String headImg;
    public int num;
    public int continuousSignDay;
}
