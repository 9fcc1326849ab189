package cn.renrodex.api.user.model;

/**
 * type is the follow status: 0 none, 1 following, 2 each other.
 */
public class Follow {

    /**
     * One member in a follow list, with the follow status in type.
     */
    public long memberId;
    public String memberName;
    public String memberHeadImg;
    public String intruduce;
    public int type;
}
