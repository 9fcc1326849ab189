/*
 * A system notice: its text, the id and type of the content it refers to, a push type, and the
 * star it concerns.
 */
package cn.renrodex.api.message.model;

public class SystemMessage {

    public long messageId;
    public String content;
    public long contentId;
    public int contentType;
    public int pushType;
    public String createTime;
    public long renrodexId;
    public String renrodexName;
    public String renrodexLogo;
}
