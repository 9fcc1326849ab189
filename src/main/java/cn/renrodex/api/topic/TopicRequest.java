/*
 * Builds and sends topic, comment and like requests to a remote HTTP API. Each public method packs
 * its arguments into a JSONObject, serializes it into a single form field named json, and passes
 * it with a fixed endpoint URL to the inherited post, which reports the outcome through the
 * caller's AsyncHttpResponseHandler. The methods share no state beyond the log tag, so they are
 * independent and can be called in any order. A JSONException is only logged, and the request is
 * still sent with whatever fields were set before the failure.
 */
package cn.renrodex.api.topic;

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

public class TopicRequest extends BaseRequest {
    /**
     * Log tag used by every LogUtils.logE call in this class, so all request-building errors here
     * are grouped under the class's simple name.
     */
    private static final String TAG = TopicRequest.class.getSimpleName();

    /**
     * Fetches a single topic by id. This is the smallest form of the pattern every method follows:
     * fill a JSONObject, wrap it in RequestParams, then post it to one endpoint.
     */
    public void getTopic(Context context, String loginKey,long topicId,
                         AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("topicId", topicId);
            jo.putOpt("loginKey", loginKey);
        } catch (JSONException e) {
            // The catch only logs, so a failed putOpt never stops the request. The body is sent
            // without the missing key, and nothing is retried.
            LogUtils.logE(TAG, "getTopic", e);
        }
        RequestParams params = new RequestParams();
        // The server receives one field, json, that holds the whole serialized object. For
        // example, topicId 5 produces a json value whose object contains topicId 5 and the given
        // loginKey.
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/getTopic";
        // post comes from BaseRequest and runs asynchronously. This method returns before any
        // response, which arrives only through responsehandler.
        post(context, url, params, responsehandler);
    }

    /**
     * Pages through the topics of one tag. sinceId and pageSize are forwarded unchecked, so any
     * paging limits are left to the server.
     */
    public void getTagTopic(Context context, String loginKey, long tagId,
                            long sinceId, int pageSize, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("tagId", tagId);
            jo.putOpt("sinceId", sinceId);
            jo.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getTagTopic", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/getTagTopic";
        post(context, url, params, responsehandler);
    }

    /**
     * Sends the same four fields as getPtopicList, getCollectTopicList and queryTopics. Only the
     * endpoint URL differs between them.
     */
    public void getTopicByMid(Context context, long renrodexId, String loginKey,
                              long sinceId, int pageSize, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("sinceId", sinceId);
            jo.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getPtopicList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/getTopicByMid";
        post(context, url, params, responsehandler);
    }

    /**
     * Same body layout as getTopicByMid, posted to the getPtopicList endpoint.
     */
    public void getPtopicList(Context context, long renrodexId, String loginKey,
                              long sinceId, int pageSize, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("sinceId", sinceId);
            jo.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getPtopicList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/getPtopicList";
        post(context, url, params, responsehandler);
    }

    /**
     * Unlike the other list calls, this one adds memberId alongside the caller's renrodexId and
     * posts to the user endpoint rather than the topic endpoint.
     */
    public void memberHome(Context context, long renrodexId, String loginKey, long memberId,
                           long sinceId, int pageSize, AsyncHttpResponseHandler responseHandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("memberId", memberId);
            jo.putOpt("sinceId", sinceId);
            jo.putOpt("pageSize", pageSize);
            // Uses put rather than putOpt, so sys is always present and always 1, whatever the
            // arguments.
            jo.put("sys", 1);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "memberHome", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/user/memberHome";
        post(context, url, params, responseHandler);
    }

    /**
     * Paged list posted to the getCollectTopic endpoint, with the same fields as the other paged
     * calls.
     */
    public void getCollectTopicList(Context context, long renrodexId,
                                    String loginKey, long sinceId, int pageSize,
                                    AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("sinceId", sinceId);
            jo.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getCollectTopicList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/getCollectTopic";
        post(context, url, params, responsehandler);
    }

    /**
     * Paged list posted to the filter endpoint rather than the topic endpoint. The body is built
     * the same way as the other paged calls.
     */
    public void queryTopics(Context context, long renrodexId, String loginKey,
                            long sinceId, int pageSize, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("sinceId", sinceId);
            jo.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "queryTopics", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/filter/queryTopics";
        post(context, url, params, responsehandler);
    }

    /**
     * Creates a topic whose text fields travel in json and whose image files travel as separate
     * multipart parts keyed by their position in picList.
     */
    public void addTopic(Context context, long renrodexId, String loginKey,
                         long tagId, String title, String content, List<File> picList,
                         AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("renrodexId", renrodexId);
            // A tagId of 0 means no tag: the key is left out of the body entirely instead of being
            // sent as 0.
            if(0 != tagId){
                jo.putOpt("tagId", tagId);
            }
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("title", title);
            jo.putOpt("content", content);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "addTopic", e);
        }
        RequestParams params = new RequestParams();
        // Forces a multipart body, so the json field and any files go in one request, and the body
        // stays multipart even when picList is empty.
        params.setUseMultipartEntity(true);
        params.put("json", jo.toString());

        int imageCount;
        File f;
        // The loop runs ListUtils.getSize(picList) times, and each pass reads the element at that
        // index.
        imageCount = ListUtils.getSize(picList);
        for (int i = 0; i < imageCount; i++) {
            try {
                f = picList.get(i);
                // Each file is keyed by its index alone. With two images, the parts are named "0"
                // and "1".
                params.put(String.format("%1$d", i), f);
                // Each file is paired with its length in bytes under checkcodeN. For example,
                // files of 1024 and 2048 bytes give checkcode0 = 1024 and checkcode1 = 2048.
                params.put(String.format("checkcode%1$d", i), f.length());
            } catch (FileNotFoundException e) {
                LogUtils.logE(TAG, "addTopic", e);
            }
        }

        String url = "https://api.example/mt/topic/addTopic";
        post(context, url, params, responsehandler);
    }

    /**
     * Sends loginKey and topicId to the deleteTopic endpoint.
     */
    public void deleteTopic(Context context, String loginKey, long topicId,
                            AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("topicId", topicId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "deleteTopic", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/deleteTopic";
        post(context, url, params, responsehandler);
    }

    /**
     * Posts a comment on a topic. quoteCommentId is always included, even when it is 0, so the
     * server decides what a zero quote means.
     */
    public void addComment(Context context, String loginKey, long renrodexId,
                           long topicId, String content, long quoteCommentId,
                           AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("topicId", topicId);
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("content", content);
            jo.putOpt("quoteCommentId", quoteCommentId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "addComment", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/addComment";
        post(context, url, params, responsehandler);
    }

    /**
     * Sends the topic id and comment id together with loginKey to the delComment endpoint.
     */
    public void delComment(Context context, String loginKey, long topicId, long commentId, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("topicId", topicId);
            jo.putOpt("commentId", commentId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "delComment", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/delComment";
        post(context, url, params, responsehandler);
    }
    /**
     * 添加日期栏目的评论和日期栏目二级评论
     * @param context
     * @param loginKey
     * @param renrodexId
     * @param type 评论类别
     * @param typeId 资讯类型id
     * @param content
     * @param quoteCommentId
     * @param responsehandler
     */
    public void addTypeComment(Context context, String loginKey, long renrodexId,
                           int type,long typeId, String content,
                           long quoteCommentId,
                           AsyncHttpResponseHandler responsehandler) {
        // type selects both the id key and the endpoint. 0 means concertId with concert/comment, 1
        // means newsId with news/comment, and 2 means videoId with video/comment. For example,
        // type 1 with typeId 42 sends newsId 42 to news/comment.
        JSONObject jo = new JSONObject();
        // url starts empty and is set only inside the type branches below.
        String url = "";
        try {
            jo.putOpt("loginKey", loginKey);
            if(type==0){
                jo.putOpt("concertId", typeId);
                url = "https://api.example/mt/concert/comment";
            }else if(type==1){
                jo.putOpt("newsId", typeId);
                url = "https://api.example/mt/news/comment";
            }else if(type==2){
                jo.putOpt("videoId", typeId);
                url = "https://api.example/mt/video/comment";
            }
            // These fields are added after the type branch, so they are present for every type
            // value.
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("content", content);
            jo.putOpt("quoteCommentId", quoteCommentId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "addComment", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        post(context, url, params, responsehandler);
    }

    /**
     * Pages through a topic's comments using sinceId and pageSize, which are forwarded as given.
     */
    public void getComment(Context context, String loginKey, long topicId, long sinceId, int pageSize, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("topicId", topicId);
            jo.putOpt("sinceId", sinceId);
            jo.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getComment", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/getComment";
        post(context, url, params, responsehandler);
    }

    /**
     * Both torcType and type are forwarded as plain ints. This method gives them no meaning of its
     * own and does not check their range.
     */
    public void supportTopic(Context context, String loginKey,
                             long renrodexId,long sourceId ,int torcType, int type, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("sourceId", sourceId);
            jo.putOpt("torcType", torcType);
            jo.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "supportTopic", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        String url = "https://api.example/mt/topic/supportTopic";
        post(context, url, params, responsehandler);
    }
    /**
     * type does not go into the body; it only picks the endpoint, with 1 for concert/parise and 2
     * for news/parise. The id argument is sent under the key commentId.
     */
    public void commentParise(Context context, String loginKey,long renrodexId,int type,
                              long id, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("commentId", id);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "concertParise", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        // url is assigned only in the two branches below.
        String url   = null;
        if (type==1) {
            url = "https://api.example/mt/concert/parise";
        }else if (type==2) {
            url = "https://api.example/mt/news/parise";
        }
        post(context, url, params, responsehandler);
    }

    /**
     * Mirrors commentParise for removing a like, with type again used only to choose the endpoint.
     */
    public void commentCancelParise(Context context, String loginKey, long renrodexId, int type, long id, AsyncHttpResponseHandler responsehandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("loginKey", loginKey);
            jo.putOpt("renrodexId", renrodexId);
            jo.putOpt("commentId", id);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "concertParise", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jo.toString());

        // The concert endpoint is the default, so every type except 2, including 1, is posted
        // here.
        String url = "https://api.example/mt/concert/cancelParise";
        // Only type 2 switches to the news endpoint.
        if (type==2) {
            url = "https://api.example/mt/news/cancelParise";
        }
        post(context, url, params, responsehandler);
    }

}
