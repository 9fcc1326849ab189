/*
 * Plain serializable holder for one comment's data with public fields and no behaviour, read and
 * written directly by whatever code fills it. The two nickname spellings are separate fields.
 */
package cn.renrodex.api.topic.model;

import java.io.Serializable;

/**
 * A comment; topic comments use favorCount/isSupport, the others praiseCount/ynPraise and the user_ names.
 */
public class Comment implements Serializable {

    /**
     * Fixed version id, so a serialized Comment still reads back after fields are added.
     */
    private static final long serialVersionUID = 1L;

    public long commentId;
    public long memberId;
    public String memberNickname;
    public String memberNickName;
    public String memberHeadImg;
    public String createTime;
    public String commentTime;
    public String content;
    public int favorCount;
    public int isSupport;
    public int praiseCount;
    public int ynPraise;
    public long quoteMemberId;
    public String quoteMemberName;
    public String user_id;
    public String user_nick;
    public String user_headImg;
}
