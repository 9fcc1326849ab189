/*
 * Holds one advert's id, image, title, jump settings and show status in public fields, each also
 * reachable through a getter and setter.
 */
package cn.renrodex.api.dynamic.model;

public class Advert {

    /**
     * The primitive fields default to 0 until set, so an unset id, jump type or show status reads
     * as 0 rather than null.
     */
    public long renrodexId;
    public String imgUrl;
    public String advertTitle;
    public int jumpType;//跳转类型
    public String jumpContent;//跳转的地址
    public int showStatus;

    @Override
    public String toString() {
        // Returns only the image URL, so this prints null when imgUrl is unset, and two adverts
        // sharing an image print alike.
        return this.imgUrl;
    }

    public long getRenrodexId() {
        return renrodexId;
    }

    public void setRenrodexId(long renrodexId) {
        this.renrodexId = renrodexId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAdvertTitle() {
        return advertTitle;
    }

    public void setAdvertTitle(String advertTitle) {
        this.advertTitle = advertTitle;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpContent() {
        return jumpContent;
    }

    public void setJumpContent(String jumpContent) {
        this.jumpContent = jumpContent;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }


}
