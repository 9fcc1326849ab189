/*
 * Holds two int flags, isInvited and isUsed, as public fields with matching accessors; nothing
 * here checks or defines their values.
 */
package cn.renrodex.api.invite.model;

/**
 * @Description:  邀请码信息
 */
public class Invite {

    public int isInvited;

    public int isUsed;

    public int getIsInvited() {
        return isInvited;
    }

    public void setIsInvited(int isInvited) {
        this.isInvited = isInvited;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }
}
