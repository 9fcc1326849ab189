/*
 * A star's social profile, with the ynPush flag and the list of linked accounts.
 */
package cn.renrodex.api.social.model;

import java.util.List;

public class Social {

    public long artistId;
    public String artistName;
    public String imgUrl;
    public int ynPush;
    public List<Account> accounts;
}
