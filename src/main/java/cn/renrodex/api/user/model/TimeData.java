package cn.renrodex.api.user.model;

/**
 * A collected time machine item.
 */
public class TimeData {

    /**
     * Two separate long ids; the collect entry and its source are not the same id.
     */
    public long collectId;
    public long sourceId;
    public int timeType;
    public String title;
    public String publishTime;
}
