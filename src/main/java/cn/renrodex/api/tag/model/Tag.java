/*
 * Mutable data holder for one tag: its text, logo image path, tag id, owning user id and
 * description, each reachable either directly through public fields or through getters and setters
 * that do no validation.
 */
package cn.renrodex.api.tag.model;

/**
 * 标签实体类
 */
public class Tag {

    // 标签内容
    public String content;

    // 标签logo图片路径
    public String logoUrl;

    // 标签ID
    public long tagId;

    // 用户id
    public long renrodexId;
    // 标签描述
    public String describe;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Returns 0 when no id was set, since the field is a primitive long.
     */
    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getRenrodexId() {
        return renrodexId;
    }

    public void setRenrodexId(long renrodexId) {
        this.renrodexId = renrodexId;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

}
