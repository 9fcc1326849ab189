/*
 * Response whose data holds one verifyCode string inside the nested Verify class.
 */
package cn.renrodex.api.user.response;

import cn.renrodex.api.BaseResponse;

/**
 * verifyCode is DES-encrypted hex.
 */
public class UserVerifyResponse extends BaseResponse {

    public Verify data;

    public static class Verify {
        public String verifyCode;
    }
}
