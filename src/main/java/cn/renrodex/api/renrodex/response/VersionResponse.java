package cn.renrodex.api.renrodex.response;

import cn.renrodex.api.BaseResponse;

/**
 * data 2 means the version must be updated.
 */
public class VersionResponse extends BaseResponse {

    public int data;
}
