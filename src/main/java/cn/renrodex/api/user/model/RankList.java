/*
 * Holds the list of rank rows plus a separate RankItem in memberRank.
 */
package cn.renrodex.api.user.model;

import java.util.List;

public class RankList {

    public List<RankItem> ListRank;
    public RankItem memberRank;
}
