/*
 * One message: a numeric id, its text content and a creation time string.
 */
package cn.renrodex.api.user.model;

public class MTMessage {

    public long messageId;
    public String messageContent;
    public String createTime;
}
