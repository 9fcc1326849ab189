package cn.renrodex.api.user.model;

/**
 * The session that login and register return; userCode is the own memberId.
 */
public class User {

    public String loginKey;
    /**
     * A long, so it can be compared with memberId values such as Follow.memberId.
     */
    public long userCode;
    public String sourceUserCode;
    public int isInvited;
}
