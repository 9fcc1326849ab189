/*
 * Plain holder of a WeChat sign-in result: unionid, openid, nickname and head image link, as
 * public fields with matching getters and setters that do no checking; it has no shared instance,
 * so values live only as long as the object holding them.
 */
package cn.renrodex.library.entity;

/**
 * WeChat sign-in result.
 */
public class WXReturnInfoEntity {
    public String unionid;
    public String openid;
    public String nickname;
    public String headimgurl;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
