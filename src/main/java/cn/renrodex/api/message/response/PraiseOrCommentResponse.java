/*
 * Wraps a list of PraiseOrComment items in a data field, which is null until set.
 */
package cn.renrodex.api.message.response;

import cn.renrodex.api.message.model.PraiseOrComment;

import java.util.List;

public class PraiseOrCommentResponse {

    public List<PraiseOrComment> data;

    public List<PraiseOrComment> getData() {
        return data;
    }

    public void setData(List<PraiseOrComment> data) {
        this.data = data;
    }
}
