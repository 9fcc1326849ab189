package cn.renrodex.api.user.model;

import cn.renrodex.api.renrodex.model.RenroDex;

import java.util.List;

/**
 * The joined stars and the own profile.
 */
public class MemberList {

    /**
     * The joined stars as RenroDex entries; member holds the own profile.
     */
    public List<RenroDex> maitians;
    public Member member;
}
