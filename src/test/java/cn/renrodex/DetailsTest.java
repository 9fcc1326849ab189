/*
 * Runs the detail screens (TopicActivity, NewsActivity, VideoActivity, ConcertsActivity) against
 * the server. Each test signs up a new member, sets up data through the app's own TopicRequest or
 * direct api calls with that member's login key, and opens the screen with an "id" extra. It then
 * taps views as a user would and polls the server until the change is stored. The row helpers see
 * only rows the ListView has laid out, which is why the class runs on a tall h1600dp screen. Popup
 * actions are found in the latest popup window the application shadow recorded.
 */
package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.renrodex.activity.AddCommentActivity;
import cn.renrodex.activity.ConcertsActivity;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.VideoActivity;
import cn.renrodex.activity.VideoWebActivity;
import cn.renrodex.activity.WarningActivity;
import cn.renrodex.activity.base.DetailActivity;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.app.MTApplication;

/** The detail screens of topics, news, videos and concerts: likes, comments, collect and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DetailsTest {
    private static final String API = "https://api.example/mt/";
    private static final String SERVICE = "https://api.service.example/mt/";
    private static final String CONCERT = API + "concert/";

    private static JSONObject api(String url, Object... pairs) throws Exception {
        // The login key goes in first, so a pair named loginKey would replace it; pairs alternate
        // key and value, and an odd count throws at pairs[i + 1].
        JSONObject body = new JSONObject().put("loginKey", MTApplication.getInstance().mLoginKey);
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return Harness.api(url, body);
    }

    /** A topic with one photo, posted through the app's own request; returns its id. */
    private static long topic(String title) throws Exception {
        File png = File.createTempFile("topic", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 PNG written to a temp file, so the post carries a real image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final String[] reply = new String[1];
        new TopicRequest().addTopic(RuntimeEnvironment.getApplication(), 1, MTApplication.getInstance().mLoginKey, 0,
                title, title + "的内容", Collections.singletonList(png), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        reply[0] = new String(body);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                        // On failure the reply is "{}", which ends the wait and makes
                        // getLong("topicId") throw, so the test fails at once and does not time
                        // out.
                        reply[0] = "{}";
                    }
                });
        Harness.await("topic posted", () -> reply[0] != null);
        return new JSONObject(reply[0]).getLong("topicId");
    }

    /** Opens a detail screen and waits until it shows at least that many rows. */
    private static <T extends DetailActivity> T open(Class<T> type, Intent intent, final int count) throws Exception {
        final T detail = Harness.open(type, intent);
        // rows() leaves out the list's header and footer views, so count is met only by adapter
        // rows.
        Harness.await("rows of " + type.getSimpleName(), () -> rows(detail).size() >= count);
        return detail;
    }

    private static Intent intent(Class<?> type, long id) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
    }

    /** The list rows the detail screen has laid out, without the list's own header and footer. */
    private static List<View> rows(DetailActivity detail) {
        ListView list = detail.mActualListView;
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i sits at adapter position first visible plus i; positions within the header
            // count or in the last footer-count positions are skipped. With 1 header, 14 items and
            // 1 footer (count 16), positions 1 to 14 are kept.
            int at = list.getFirstVisiblePosition() + i;
            if (at >= list.getHeaderViewsCount() && at < list.getCount() - list.getFooterViewsCount()) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private static String text(DetailActivity detail, int row, int id) {
        List<View> rows = rows(detail);
        // A missing row or view gives "", so a wait on a row still loading stays false and does
        // not throw.
        TextView view = rows.size() > row ? (TextView) rows.get(row).findViewById(id) : null;
        return view == null ? "" : view.getText().toString();
    }

    /** Taps a comment row and one action of the popup it opens. */
    private static void popup(DetailActivity detail, int row, int action) {
        // The item-click position counts the header views, so row index 1 with one header becomes
        // position 2.
        detail.mActualListView.performItemClick(rows(detail).get(row), detail.mActualListView.getHeaderViewsCount() + row, 0);
        // The action view is looked up in the content of the last popup the app showed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action).performClick();
    }

    @Test
    public void topicDetailLikesRepliesDeletesAndPages() throws Exception {
        Harness.signUp("楼主");
        final long id = topic("第一帖");
        // Eleven comments, 沙发0 to 沙发10; the newest shows first, so row 1 holds 沙发10.
        for (int i = 0; i <= 10; i++) {
            api(API + "topic/addComment", "topicId", id, "renrodexId", 1, "content", "沙发" + i);
        }
        Harness.signUp("路人");
        final TopicActivity topic = open(TopicActivity.class, intent(TopicActivity.class, id), 2);
        assertEquals("第一帖", text(topic, 0, R.id.name_text));
        assertEquals("沙发10", text(topic, 1, R.id.content_text));
        ViewGroup images = (ViewGroup) rows(topic).get(0).findViewById(R.id.images_layout1);
        ((ViewGroup) images.getChildAt(0)).getChildAt(1).performClick();
        Harness.next(topic, PhotoActivity.class);

        Harness.tap(topic, topic.findViewById(R.id.praise_layout));
        rows(topic).get(1).findViewById(R.id.fav_text).performClick();
        // Eleven comments and one like: the comment's own like leaves the topic's count unchanged.
        assertEquals("评论  11  |  赞   1", text(topic, 0, R.id.num_text));
        Harness.await("likes stored", () -> {
            JSONObject t = api(API + "topic/getTopic", "topicId", id).getJSONObject("data");
            // Both likes must be stored, the topic's isSupport and the first comment's.
            return t.getInt("isSupport") == 1 && t.getJSONArray("commentList").getJSONObject(0).getInt("isSupport") == 1;
        });

        popup(topic, 1, R.id.reply);
        Harness.comment(topic, "同意");
        // A reply shows the target and text joined by a colon, so the check is on start and end
        // apart.
        Harness.await("reply shown", () -> text(topic, 1, R.id.content_text).endsWith(":同意"));
        assertTrue(text(topic, 1, R.id.content_text).startsWith("回复楼主"));
        popup(topic, 1, R.id.delete);
        Harness.confirm();
        Harness.await("reply deleted", () -> "沙发10".equals(text(topic, 1, R.id.content_text)));
        // Deleting the reply brings replyCount back to the 11 comments.
        assertEquals(11, api(API + "topic/getTopic", "topicId", id).getJSONObject("data").getInt("replyCount"));

        // drags the list up past its last row, as a user loads more
        final ListView list = topic.mActualListView;
        // Selecting the last data row scrolls to the end, and the wait makes sure the last
        // position is laid out before the pull.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        Harness.await("scrolled to the end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        Harness.pullUp(topic.mPullRefreshListView, 1400, 100);
        // 11 is the number of comments stored; the other three are the adapter entries besides
        // them.
        Harness.await("next page", () -> topic.mActualListView.getAdapter().getCount() == 2 + 1 + 11);
    }

    @Test
    public void collectShowsInCollectionsAndShareTakesTheBuiltLink() throws Exception {
        Harness.signUp("收藏");
        final long id = topic("收藏帖");
        final TopicActivity topic = open(TopicActivity.class, intent(TopicActivity.class, id), 2);
        Harness.tap(topic, topic.findViewById(R.id.collect_layout));
        Harness.toast("收藏成功");
        // The collection list is on the service host; its first entry must be this topic.
        JSONArray mine = api(SERVICE + "userv1/getCollect").getJSONObject("data").getJSONArray("collect");
        assertEquals(id, mine.getJSONObject(0).getLong("sourceId"));
        Harness.tap(topic, topic.findViewById(R.id.collect_layout));
        Harness.toast("取消收藏成功");
        assertEquals(0, api(SERVICE + "userv1/getCollect").getJSONObject("data").getJSONArray("collect").length());

        // The share link is built asynchronously, so the test polls until it holds the short link.
        Harness.await("short link", () -> topic.mShareLink.startsWith("http://t.app.example/s/"));
        HttpURLConnection link = (HttpURLConnection) new URL(topic.mShareLink).openConnection();
        // Redirects are not followed, so the Location header shows where the short link points.
        link.setInstanceFollowRedirects(false);
        // The target carries the topic id at the end.
        assertEquals("http://share.example/peiban/share/2/1/" + id + "/", link.getHeaderField("Location"));
        topic.findViewById(R.id.right_layout).performClick();
        Harness.toast("分享成功");
    }

    @Test
    public void newsDetailLikesCommentsAndDeletes() throws Exception {
        Harness.signUp("读者");
        final NewsActivity news = open(NewsActivity.class, intent(NewsActivity.class, 3), 2);
        assertEquals("星河做客音乐节目", text(news, 0, R.id.name_text));
        Harness.tap(news, news.findViewById(R.id.praise_layout));
        // News 3 already exists on the server; the like is checked in its ynPraise.
        Harness.await("news liked", () -> api(API + "news/newsDetail", "newsId", 3).getJSONObject("data").getInt("ynPraise") == 1);

        news.findViewById(R.id.replay_layout).performClick();
        Harness.comment(news, "期待");
        Harness.await("comment shown", () -> "期待".equals(text(news, 1, R.id.content_text)));
        rows(news).get(1).findViewById(R.id.fav_text).performClick();
        // Liking and unliking the same comment toggles ynPraise between 1 and 0 on the server.
        Harness.await("comment liked", () -> ownComment(API + "news/findCommentList", "newsId", 3).getInt("ynPraise") == 1);
        rows(news).get(1).findViewById(R.id.fav_text).performClick();
        Harness.await("comment unliked", () -> ownComment(API + "news/findCommentList", "newsId", 3).getInt("ynPraise") == 0);

        popup(news, 1, R.id.delete);
        Harness.confirm();
        // Delete goes through the row's popup and a confirm dialog; ownComment returns null once
        // the newest comment is no longer this member's.
        Harness.await("comment deleted", () -> ownComment(API + "news/findCommentList", "newsId", 3) == null);
    }

    @Test
    public void videoDetailLikesCommentsCollectsAndPlays() throws Exception {
        Harness.signUp("观众");
        final VideoActivity video = open(VideoActivity.class, intent(VideoActivity.class, 2), 2);
        assertEquals("录音室花絮", text(video, 0, R.id.name_text));
        Harness.tap(video, video.findViewById(R.id.praise_layout));
        Harness.await("video liked", () -> api(SERVICE + "video/videoDetail", "videoId", 2).getJSONObject("data")
                .getJSONObject("video").getInt("ynPraise") == 1);
        Harness.tap(video, video.findViewById(R.id.collect_layout));
        // The collected video shows as the first in the member's collected videos for star 1.
        Harness.await("video collected", () -> api(SERVICE + "user/getCollectVideos", "renrodexId", 1).getJSONArray("data")
                .getJSONObject(0).getLong("videoId") == 2);

        video.findViewById(R.id.replay_layout).performClick();
        Harness.comment(video, "好看");
        Harness.await("comment shown", () -> "好看".equals(text(video, 1, R.id.content_text)));
        rows(video).get(1).findViewById(R.id.fav_text).performClick();
        Harness.await("comment liked", () -> ownComment(SERVICE + "video/findCommentList", "videoId", 2).getInt("ynPraise") == 1);
        popup(video, 1, R.id.delete);
        Harness.confirm();
        Harness.await("comment deleted", () -> ownComment(SERVICE + "video/findCommentList", "videoId", 2) == null);

        rows(video).get(0).findViewById(R.id.video_play).performClick();
        VideoWebActivity play = Harness.next(video, VideoWebActivity.class);
        // The play button passes the video's page in the "url" extra.
        assertEquals("http://web.service.example/video/2.html", play.getIntent().getStringExtra("url"));
    }

    @Test
    public void concertDetailFromItsActionLikesSubscribesAndComments() throws Exception {
        Harness.signUp("歌迷");
        // as the subscription list and the notices start it
        final ConcertsActivity concert = Harness.open(ConcertsActivity.class,
                new Intent("cn.renrodex.activity.ConcertsActivity").putExtra("id", 2L).putExtra("renrodexId", 1L));
        // Child 1 of the list is the concert header; it is captured once and read again by the
        // waits below.
        final View header = concert.mActualListView.getChildAt(1);
        Harness.await("concert", () -> "巡回演唱会上海站".equals(((TextView) header.findViewById(R.id.title_text)).getText().toString()));
        assertEquals("上海", ((TextView) header.findViewById(R.id.place_text)).getText().toString());
        Harness.tap(concert, concert.findViewById(R.id.praise_layout));
        header.findViewById(R.id.state_button).performClick();
        Harness.await("liked and subscribed", () -> {
            JSONObject c = api(CONCERT + "concertDetail", "concertId", 2).getJSONObject("data");
            return c.getInt("ynPraise") == 1 && c.getInt("ynSubscription") == 1;
        });
        // Once subscribed, the state button's label turns into the cancel-subscription text.
        Harness.await("unsubscribe offered", () -> concert.getString(R.string.concert_cancel)
                .equals(((TextView) header.findViewById(R.id.state_button)).getText().toString()));

        concert.findViewById(R.id.replay_layout).performClick();
        Harness.comment(concert, "一定去");
        // The concert header is a list header view, so the first comment is row 0 here.
        Harness.await("comment shown", () -> "一定去".equals(text(concert, 0, R.id.content_text)));
        rows(concert).get(0).findViewById(R.id.fav_text).performClick();
        Harness.await("comment liked", () -> ownComment(CONCERT + "findCommentList", "concertId", 2).getInt("ynPraise") == 1);
        // Concert comments are deleted from the row's own delete view, with no popup.
        rows(concert).get(0).findViewById(R.id.delete_text).performClick();
        Harness.confirm();
        Harness.await("comment deleted", () -> ownComment(CONCERT + "findCommentList", "concertId", 2) == null);
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        Harness.signUp("空评");
        final long id = topic("空评帖");
        TopicActivity topic = open(TopicActivity.class, intent(TopicActivity.class, id), 2);
        topic.findViewById(R.id.replay_layout).performClick();
        AddCommentActivity add = Harness.next(topic, AddCommentActivity.class);
        add.findViewById(R.id.right_layout).performClick();
        // Gives the toast time to post before it is read.
        Harness.pass(100);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The refused comment never reached the server, so replyCount is still 0.
        assertEquals(0, api(API + "topic/getTopic", "topicId", id).getJSONObject("data").getInt("replyCount"));
    }

    @Test
    public void deletedTopicShowsTheWarning() throws Exception {
        Harness.signUp("删帖");
        long id = topic("要删的帖");
        api(API + "topic/deleteTopic", "topicId", id);
        final TopicActivity topic = Harness.open(TopicActivity.class, intent(TopicActivity.class, id));
        // A deleted topic closes its screen and starts WarningActivity with the deleted-topic
        // message.
        Harness.await("closed", () -> topic.isFinishing());
        WarningActivity warning = Harness.next(topic, WarningActivity.class);
        assertEquals("该帖子已被原作者或管理员删除！", ((TextView) warning.findViewById(R.id.warning)).getText().toString());
    }

    /** The newest comment on a thing when it is the caller's own, else null. */
    private static JSONObject ownComment(String url, String key, long id) throws Exception {
        // Reads the first page of 10 from sinceId 0; null comes back when the list is missing or
        // empty, or its first comment is someone else's.
        JSONObject page = api(url, key, id, "sinceId", 0, "pageSize", 10);
        JSONArray list = page.optJSONArray("data");
        JSONObject first = list == null || list.length() == 0 ? null : list.getJSONObject(0);
        return first != null && first.getLong("memberId") == MTApplication.getInstance().mUserCode ? first : null;
    }
}
