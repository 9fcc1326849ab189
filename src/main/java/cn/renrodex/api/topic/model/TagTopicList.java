/*
 * A tag's page: its topics, person and topic counts, description and image url, plus the status
 * flag.
 */
package cn.renrodex.api.topic.model;

import java.util.List;

/**
 * status 0 shows the join button.
 */
public class TagTopicList {

    public List<Topic> list;
    public int personCount;
    public int topicCount;
    public String tagDescribe;
    public String tagUrl;
    public int status;
}
