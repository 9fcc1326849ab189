package cn.renrodex.api.social.model;

/**
 * type 1 facebook, 2 twitter, 3 instagram, 4 sina; update counts new posts.
 */
public class Account {

    public int type;
    public String accountId;
    public int update;
}
