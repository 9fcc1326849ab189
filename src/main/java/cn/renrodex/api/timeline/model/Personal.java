/*
 * Each diary entry has an id, its text, its creation time and a list of image urls.
 */
package cn.renrodex.api.timeline.model;

import java.util.List;

/**
 * A diary entry.
 */
public class Personal {

    public long diaryId;
    public String content;
    public String createTime;
    public List<String> images;
}
