/*
 * Client calls for the timeline service: listing and searching entries, loading one entry's
 * detail, corrections, blessings, comments, private diaries, collecting, and like or forward
 * counters. Every method follows the same steps. It puts its arguments into a fresh JSONObject
 * under fixed keys, turns that into the single form field "json", and passes it with an endpoint
 * to the inherited post together with the caller's handler. Results therefore arrive
 * asynchronously and nothing is returned. The methods keep no fields of their own, so they can be
 * called in any order, and addDiary alone switches to a multipart body so image files can travel
 * with the JSON.
 */
package cn.renrodex.api.timeline;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间轴接口请求类
 */
public class TimeLineRequest extends BaseRequest {

    /**
     * Simple class name, used as the log tag for every failure logged in this class.
     */
    private static final String TAG = TimeLineRequest.class.getSimpleName();

    /**
     * 获取时间轴列表
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param renrodexId           用户ID
     * @param pageSize            每页显示多少条记录
     * @param sinceId             上一页最小id
     * @param type                时间轴类型
     * @param isSort              是否排序
     * @param searchKey           搜索关键字
     * @param asyncHttpResponseHandler Callback
     */
    public void getTimeList(Context context, String loginKey, long renrodexId, long pageSize, long sinceId,
                            int type, int isSort, String searchKey, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            // sinceId is the smallest id of the previous page, so each call continues the list
            // below the entries already shown, and pageSize caps how many more come back.
            jsonObject.putOpt("sinceId", sinceId);
            jsonObject.putOpt("pageSize", pageSize);
            jsonObject.putOpt("type", type);
            // isSort is sent as an int flag rather than a boolean, and the number given is passed
            // on unchanged.
            jsonObject.putOpt("isSort", isSort);
            // searchKey is added last; when it is null, putOpt drops the key, so a plain listing
            // request carries no searchKey field at all.
            jsonObject.putOpt("searchKey", searchKey);
        } catch (JSONException e) {
            // A failure is only logged, and the request below is still sent with the fields added
            // so far rather than being abandoned.
            LogUtils.logE(TAG, "getTimeList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String getTimeListUrl = "https://api.ticket.example/mt/time/getTimeList";
        post(context, getTimeListUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 通用服务，获取时间轴详情
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param type                时间轴类型
     * @param id                  id
     * @param asyncHttpResponseHandler Callback
     */
    public void getTypeDetail(Context context, String loginKey, int type, long id,
                              AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        // param and url start empty and are set together by the type chain below, because both the
        // JSON key for the id and the endpoint depend on the type.
        String param = "";
        String url = "";
        // The chain handles types 3, 4, 5, 6, 8, 9, 10 and 11, each with its own id key and
        // endpoint; for example, type 8 sends loginKey plus songId set to id to the song endpoint.
        if (type == 3) {
            param = "movieId";
            url = "https://api.ticket.example/mt/movie/getMovie";
        } else if (type == 4) {
            param = "artsId";
            url = "https://api.ticket.example/mt/arts/getArts";
        } else if (type == 5) {
            param = "activityId";
            url = "https://api.ticket.example/mt/activity/getActivityDetail";
        } else if (type == 6) {// 时光杂志
            param = "magazineId";
            url = "https://api.ticket.example/mt/time/getTimeMagazine";
        } else if (type == 8) {
            param = "songId";
            url = "https://api.ticket.example/mt/song/getSong";
        } else if (type == 9) {
            param = "memoryId";
            url = "https://api.ticket.example/mt/time/getTimeMemory";
        } else if (type == 10) {// 其他服务
            param = "elseId";
            url = "https://api.ticket.example/mt/time/getTimeElse";
        } else if (type == 11) {
            param = "diaryId";
            // Type 11 reaches the same endpoint with the same diaryId key that queryDiary uses, so
            // a diary's detail can be loaded through either method.
            url = "https://api.ticket.example/mt/diary/queryDiary";
        }
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // id is a primitive long, so putOpt never drops it; it is sent under whichever key the
            // chain picked, and only loginKey can be left out when it is null.
            jsonObject.putOpt(param, id);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getTypeDetail", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        post(context, url, params, asyncHttpResponseHandler);

    }

    /**
     * 校正时间轴 
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param renrodexId           用户ID
     * @param content             修改的内容
     * @param type                修改内容类型
     * @param sourceId            要修改的资源ID
     * @param asyncHttpResponseHandler Callback
     */
    public void saveCorrect(Context context, String loginKey, long renrodexId, String content, int type,
                            long sourceId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // type names the kind of content being corrected, and sourceId names the record it
            // belongs to; both travel with the user id.
            jsonObject.putOpt("type", type);
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("sourceId", sourceId);
            // A null content is dropped by putOpt, so the request then carries only the
            // identifiers and the type.
            jsonObject.putOpt("content", content);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "saveCorrect", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String saveCorrectUrl = "https://api.ticket.example/mt/correct/saveCorrect";
        post(context, saveCorrectUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 时光纪念 保存祝福
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param memoryId            纪念时光ID
     * @param asyncHttpResponseHandler Callback
     */
    public void saveBless(Context context, String loginKey, long memoryId,
                          AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // Only the login key and the memory id are sent; unlike saveCorrect, no renrodexId
            // field is included in this request.
            jsonObject.putOpt("memoryId", memoryId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "saveBless", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String saveBlessUrl = "https://api.ticket.example/mt/bless/saveBless";
        post(context, saveBlessUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 获取指定记录列表评论
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param concertId           评论纪录
     * @param sinceId             最后评论ID，用于批量请求
     * @param pageSize            分页大小
     * @param type                评论类型
     * @param asyncHttpResponseHandler Callback
     */
    public void findCommentList(Context context, String loginKey, long concertId, long sinceId,
                                int pageSize, int type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // concertId is the record whose comments are listed; addComment sends the same key for
            // the record being commented on, so both calls need the same id and type for one
            // record.
            jsonObject.putOpt("concertId", concertId);
            // sinceId is the last comment id already shown, and the next batch of at most pageSize
            // comments follows it.
            jsonObject.putOpt("sinceId", sinceId);
            jsonObject.putOpt("pageSize", pageSize);
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "findCommentList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String findCommentListUrl = "https://api.ticket.example/mt/time/findCommentList";
        post(context, findCommentListUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 添加评论
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param renrodexId           用户ID
     * @param content             评论内容
     * @param concertId           评论的记录ID
     * @param quoteCommentId      引用评论ID
     * @param type                评论类型
     * @param asyncHttpResponseHandler Callback
     */
    public void addComment(Context context, String loginKey, long renrodexId, String content, long concertId,
                           long quoteCommentId, int type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            // A null content is dropped by putOpt, while the ids and the type are primitives and
            // are always present in the JSON.
            jsonObject.putOpt("content", content);
            jsonObject.putOpt("concertId", concertId);
            // quoteCommentId is a primitive long, so it is always present; a reply and a top-level
            // comment differ only in the number the caller passes here.
            jsonObject.putOpt("quoteCommentId", quoteCommentId);
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "addComment", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String addCommentUrl = "https://api.ticket.example/mt/time/comment";
        post(context, addCommentUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 删除评论及回复
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param commentId           评论ID
     * @param type                消息类型
     * @param asyncHttpResponseHandler Callback
     */
    public void delComment(Context context, String loginKey, long commentId, int type,
                           AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // Only the comment id and type are sent, not the record the comment belongs to, so the
            // concertId used when listing or adding is not needed here.
            jsonObject.putOpt("commentId", commentId);
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "delComment", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String delCommentUrl = "https://api.ticket.example/mt/time/delComment";
        post(context, delCommentUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 获取私密日记本记录
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param renrodexId           用户ID
     * @param sinceId             上一页最小ID
     * @param pageSize            显示条目数
     * @param asyncHttpResponseHandler Callback
     */
    public void queryDiaryList(Context context, String loginKey, long renrodexId, long sinceId, int pageSize,
                               AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            // Paging works as in getTimeList: sinceId is the smallest id of the previous page and
            // pageSize caps the rows returned.
            jsonObject.putOpt("sinceId", sinceId);
            jsonObject.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "queryDiaryList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String queryDiaryListUrl = "https://api.ticket.example/mt/diary/queryDiaryList";
        post(context, queryDiaryListUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 获取单条私密日记
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param diaryId                想查询的日记ID
     * @param asyncHttpResponseHandler Callback
     */
    public void queryDiary(Context context, String loginKey, long diaryId,
                           AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // This is the same endpoint and the same diaryId key that getTypeDetail uses for type
            // 11, called here directly with a diary id.
            jsonObject.putOpt("diaryId", diaryId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "queryDiary", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String queryDiaryUrl = "https://api.ticket.example/mt/diary/queryDiary";
        post(context, queryDiaryUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 删除私密日记
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param diaryId            私密日记id
     * @param asyncHttpResponseHandler Callback
     */
    public void delDiary(Context context, String loginKey, long diaryId,
                           AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("sinceId", diaryId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "delDiary", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String delDiaryUrl = "https://api.ticket.example/mt/diary/delDiary";
        // Nothing is returned; whether the deletion succeeded reaches the caller only through the
        // handler.
        post(context, delDiaryUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 分享私密日记
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param diaryId            私密日记id
     * @param asyncHttpResponseHandler Callback
     */
    public void shareDiary(Context context, String loginKey, long diaryId,
                           AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("sinceId", diaryId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "delDiary", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String shareDiaryUrl = "https://api.ticket.example/mt/diary/shareDiary";
        post(context, shareDiaryUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 添加私密日记
     *
     * @param context              Context
     * @param loginKey             登陆标识
     * @param renrodexId            用户ID
     * @param content              内容
     * @param imgFiles             想要上传的图片
     * @param isShared             是否公开
     * @param asyncHttpResponseHandler Callback
     */
    public void addDiary(Context context, String loginKey, long renrodexId, String content,
                         List<File> imgFiles, int isShared, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("content", content);
            // isShared is an int flag rather than a boolean and is sent as the number given.
            jsonObject.putOpt("isShared", isShared);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "addDiary", e);
        }
        RequestParams params = new RequestParams();
        // Multipart mode makes the JSON text and the image files go out as parts of one request
        // body.
        params.setUseMultipartEntity(true);
        params.put("json", jsonObject.toString());
        // count is read once through ListUtils.getSize, and each file is keyed by its list index
        // as decimal text, so three images become parts "0", "1" and "2" next to the "json" part.
        for (int i = 0, count = ListUtils.getSize(imgFiles); i < count; i++) {
            try {
                params.put(String.format("%1$d", i), imgFiles.get(i));
            } catch (FileNotFoundException e) {
                LogUtils.logE(TAG, "addDiray", e);
            }
        }
        String addDiaryUrl = "https://api.ticket.example/mt/diary/addDiary";
        post(context, addDiaryUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 消息收藏
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param renrodexId           用户ID
     * @param sourceId            收藏信息ID
     * @param timeType            时光类型
     * @param type                操作类型
     * @param asyncHttpResponseHandler Callback
     */
    public void collectTime(Context context, String loginKey, long renrodexId, long sourceId, int timeType,
                            int type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("sourceId", sourceId);
            // Two type fields are sent: timeType says which kind of timeline item sourceId is, and
            // type says which collect action to take on it.
            jsonObject.putOpt("timeType", timeType);
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "collectTime", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String collectTimeUrl = "https://api.ticket.example/mt/time/collectTime";
        post(context, collectTimeUrl, params, asyncHttpResponseHandler);

    }

    /**
     * 更新动态点赞或转发数
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param renrodexId           用户ID
     * @param sourceId            动态ID
     * @param type                操作类型
     * @param asyncHttpResponseHandler Callback
     */
    public void updateimeLog(Context context, String loginKey, long renrodexId,
                             long sourceId, int type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("sourceId", sourceId);
            // type selects the counter action, a like or a forward, applied to the item sourceId
            // on behalf of renrodexId.
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "updateimeLog", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String updateimeLogUrl = "https://api.ticket.example/mt/time/updateimeLog";
        post(context, updateimeLogUrl, params, asyncHttpResponseHandler);

    }
}
