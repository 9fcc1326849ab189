/*
 * Single shared holder of a QQ sign-in result: getInstance returns the same object every time, so
 * the code that stores the token and the code that later stores the profile fill one record, and
 * readers see the latest values of both. Fields are public as well as behind setters, and values
 * persist until overwritten.
 */
package cn.renrodex.library.entity;

/**
 * QQ sign-in result. One shared instance: the token arrives with the authorisation and the
 * profile later, and both are read together.
 */
public class QQReturnInfoEntity {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final QQReturnInfoEntity sInstance = new QQReturnInfoEntity();

    public String uid;
    public String access_token;
    public String openid;
    public String screen_name;
    public String profile_image_url;

    public static QQReturnInfoEntity getInstance() {
        return sInstance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }
}
