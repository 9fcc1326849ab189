/*
 * Adds a RenroDexSign payload, which carries only countinueDays, to BaseResponse; data is null
 * until it is set.
 */
package cn.renrodex.api.renrodex.response;

import cn.renrodex.api.BaseResponse;
import cn.renrodex.api.renrodex.model.RenroDexSign;

/**
 * @Description: 迈粉签到
 */
public class RenroDexSignResponse extends BaseResponse {

    public RenroDexSign data;

    public RenroDexSign getData() {
        return data;
    }

    public void setData(RenroDexSign data) {
        this.data = data;
    }
}
