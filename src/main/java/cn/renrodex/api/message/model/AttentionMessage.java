/*
 * A notice about a member, with name, head image, title, time and page.
 */
package cn.renrodex.api.message.model;

public class AttentionMessage {

    public long memberId;
    public String memberName;
    public String memberHeadImg;
    public String title;
    public String createTime;
    public int page;
}
