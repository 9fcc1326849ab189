/*
 * Plain profile record reached through UserInfoResponse and MemberList; public fields hold text
 * details, social handles and integer counts, and there is no logic.
 */
package cn.renrodex.api.user.model;

import java.io.Serializable;

/**
 * A member's profile; bry is the birthday.
 */
public class Member implements Serializable {

    /**
     * Kept at 1L; changing it makes Member data serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String memberNickname;
    public String memberHeadImg;
    public int sex;
    public String bry;
    public String province;
    public String city;
    public String area;
    public String intruduce;
    public String qq;
    public String weibo;
    public String likeStar;
    public int fans;
    public int favor;
    public int topicCount;
    public int messageCount;
}
