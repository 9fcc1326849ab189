/*
 * Holds one renrodex entry as public fields with plain getters and setters: identity, logo
 * strings, category, join and sign-in state, and counters. RenroDexList keeps these in its
 * maitians list. Nothing here validates or converts values, and joinTime stays a raw string.
 */
package cn.renrodex.api.renrodex.model;

public class RenroDex {

    /**
     * Stored as a long, the same type that mainTianCancel in RenroDexRequest takes as renrodexId.
     */
    public long renrodexId;

    public String renrodexName;

    public String appLogo;

    public int categoryId;

    /**
     * isJoin and isSign are int flags, not booleans; the code here gives no meaning to particular
     * values.
     */
    public int isJoin;

    public int days;

    public String joinTime;

    public int renrodexUserCount;

    /**
     * Kept apart from appLogo; both are plain strings, and neither is checked or built from the
     * other.
     */
    public String appLogoUrl;

    public int fansCount;//迈粉人群
    public int countinueDays;  //连续签到天数
    public int isSign;       //签到状态


    /**
     * Yields only the category id, for example categoryId 7 gives "7"; the name and id are left
     * out, so any string rendering of this object shows just that number.
     */
    @Override
    public String toString() {
        return String.valueOf(this.categoryId);
    }


    public long getRenrodexId() {
        return renrodexId;
    }

    public void setRenrodexId(long renrodexId) {
        this.renrodexId = renrodexId;
    }

    public String getRenrodexName() {
        return renrodexName;
    }

    public void setRenrodexName(String renrodexName) {
        this.renrodexName = renrodexName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public int getRenrodexUserCount() {
        return renrodexUserCount;
    }

    public void setRenrodexUserCount(int renrodexUserCount) {
        this.renrodexUserCount = renrodexUserCount;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getCountinueDays() {
        return countinueDays;
    }

    public void setCountinueDays(int countinueDays) {
        this.countinueDays = countinueDays;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

}
