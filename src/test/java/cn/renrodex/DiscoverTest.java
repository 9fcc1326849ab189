/*
 * Exercises the discover tab of MainActivity and the screens its rows open. Rows are read by
 * asking the adapter for a new view at each position, so rows off screen count too. Taps go
 * through performItemClick with that adapter position. What a screen should show is fetched from
 * the server with read(), so each list is compared with what the server returns. page() is the
 * query for star 1, first page, 15 per page.
 */
package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.renrodex.activity.DyncActivity;
import cn.renrodex.activity.DyncSettingActivity;
import cn.renrodex.activity.FightingWebActivity;
import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.NewsListActivity;
import cn.renrodex.activity.PhotosActivity;
import cn.renrodex.activity.PhotosListActivity;
import cn.renrodex.activity.ShareWebActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.TopicsActivity;
import cn.renrodex.activity.VideoActivity;
import cn.renrodex.activity.VideosActivity;
import cn.renrodex.app.MTApplication;

/** The discover tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /** The main screen of the member signed in, switched to the discover tab; waits for its rows. */
    private static MainActivity discover() throws Exception {
        // Opens the main screen of the signed-in member with the discover radio button selected.
        final MainActivity main = Harness.main(R.id.social_radio);
        // Waits for at least one titled row, so the discover rows have loaded.
        Harness.await("discover rows", () -> texts(menu(main), R.id.title_text).size() > 0);
        return main;
    }

    private static AbsListView menu(MainActivity main) {
        return list(main, R.id.content_frame, R.id.pull_refresh_list);
    }

    /** The list a pull-to-refresh view inside the container shows. */
    private static AbsListView list(Activity activity, int container, int id) {
        // The container holds a pull-to-refresh wrapper; the list is the view inside it.
        return (AbsListView) ((PullToRefreshBase<?>) activity.findViewById(container).findViewById(id)).getRefreshableView();
    }

    /** The rows of a list, each as a freshly bound view. */
    private static List<View> rows(AbsListView list) {
        List<View> out = new ArrayList<View>();
        // A list with no adapter yet gives no rows; the adapter is checked again on every pass.
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
            // A null convert view makes the adapter build a new row from its current data, so
            // state changes show up on the next read.
            out.add(list.getAdapter().getView(p, null, list));
        }
        return out;
    }

    /** The texts of a list's rows that show the text view. */
    private static List<String> texts(AbsListView list, int textId) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(list)) {
            TextView t = (TextView) row.findViewById(textId);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Taps the row whose text view shows the text, as a user does. */
    private static void click(AbsListView list, int textId, String text) {
        List<View> rows = rows(list);
        for (int p = 0; p < rows.size(); p++) {
            TextView t = (TextView) rows.get(p).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                // The position and id handed to the click are the adapter's own for that row.
                list.performItemClick(rows.get(p), p, list.getAdapter().getItemId(p));
                return;
            }
        }
        // The failure lists the texts seen, to show what the list held.
        throw new AssertionError("no row " + text + " in " + texts(list, textId));
    }

    /** The values of one key in a list the stand-in answers. */
    private static List<String> read(String path, JSONObject body, String key) throws Exception {
        JSONArray data = Harness.call(path, body).getJSONArray("data");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) {
            // optString gives "" for an entry without the key, so the list always has one value
            // per entry.
            out.add(data.getJSONObject(i).optString(key));
        }
        return out;
    }

    private static JSONObject page() throws Exception {
        return new JSONObject().put("renrodexId", 1).put("sinceId", 0).put("pageSize", 15);
    }

    private static View flag(MainActivity main) {
        // The flag view in the adapter's third row.
        return rows(menu(main)).get(2).findViewById(R.id.flag);
    }

    @Test
    public void discoverShowsTheEntriesTheServerAllows() throws Exception {
        Harness.signUp("发现");
        MainActivity main = discover();
        assertEquals("[偶像动态, 新闻热点, 精选帖子, 精品图册, 视频影音, 星闻大战]",
                texts(menu(main), R.id.title_text).toString());
        assertEquals(View.VISIBLE, flag(main).getVisibility());

        // A star with no idol accounts and no quiz shows neither entry.
        Harness.api("https://api.service.example/mt/renrodex/joinList",
                new JSONObject().put("loginKey", MTApplication.getInstance().mLoginKey).put("ids", "3"));
        MTApplication.getInstance().setRenrodexId(3);
        main = discover();
        assertEquals("[新闻热点, 精选帖子, 精品图册, 视频影音]",
                texts(menu(main), R.id.title_text).toString());
    }

    @Test
    public void openingIdolAccountsMarksThemRead() throws Exception {
        Harness.signUp("偶像");
        final MainActivity main = discover();
        click(menu(main), R.id.title_text, "偶像动态");
        // Peeked, not taken, so Harness.next still finds the start; the intent is kept to return
        // the result later.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        final DyncActivity dync = Harness.next(main, DyncActivity.class);
        final AbsListView list = list(dync, android.R.id.content, R.id.pull_refresh_view);
        Harness.await("idol accounts", () -> texts(list, R.id.title_text).contains("星河"));

        for (int i = 0; i < 2; i++) {
            // Each account shows a count of 1 before its click and hides it afterwards; a new row
            // is read after the click so the change is seen.
            View account = ((ViewGroup) rows(list).get(1).findViewById(R.id.accounts_layout)).getChildAt(i);
            assertEquals("1", ((TextView) account.findViewById(R.id.count_text)).getText().toString());
            account.performClick();
            account = ((ViewGroup) rows(list).get(1).findViewById(R.id.accounts_layout)).getChildAt(i);
            assertEquals(View.GONE, account.findViewById(R.id.count_text).getVisibility());
        }
        // getNextStartedActivity takes the first account's page, so Harness.next then finds the
        // second account's ShareWebActivity.
        Intent ins = shadowOf(dync).getNextStartedActivity();
        assertEquals("http://web.service.example/m/idolmoving-ins/1/1/", ins.getStringExtra("url"));
        ShareWebActivity sina = Harness.next(dync, ShareWebActivity.class);
        assertEquals("新浪微博", sina.getIntent().getStringExtra("title"));
        assertEquals("http://m.weibo.cn/u/1900001", sina.mWebView.getUrl());
        // Polls until no account in the server's list still has "update":1.
        Harness.await("both marked read", () -> !read("social/list", page(), "accounts").toString().contains("\"update\":1"));

        // Back on the discover tab the list reloads and the new mark is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(dync).getResultCode());
        // Returning RESULT_OK makes the discover tab reload, and the flag must then be hidden.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        Harness.await("mark cleared", () -> flag(main).getVisibility() == View.GONE);
    }

    @Test
    public void pushSwitchIsSavedAndShownAgain() throws Exception {
        Harness.signUp("推送");
        MainActivity main = discover();
        click(menu(main), R.id.title_text, "偶像动态");
        DyncActivity dync = Harness.next(main, DyncActivity.class);
        dync.findViewById(R.id.right_layout).performClick();
        // Peeked so the same intent can open the settings screen a second time below.
        Intent intent = shadowOf(dync).peekNextStartedActivity();
        final DyncSettingActivity settings = Harness.next(dync, DyncSettingActivity.class);
        Harness.await("artists", () -> texts(Harness.list(settings), R.id.item_star_name).contains("星河"));
        ToggleButton push = (ToggleButton) rows(Harness.list(settings)).get(1).findViewById(R.id.item_checkSwithcButton);
        assertTrue(push.isChecked());
        push.performClick();
        Harness.toast("更改成功");
        // One artist with ynPush now 0 on the server.
        assertEquals("[0]", read("social/pushSet", page(), "ynPush").toString());

        // A new settings screen must show the switch off, read back from the server.
        final DyncSettingActivity again = Harness.open(DyncSettingActivity.class, intent);
        Harness.await("artists again", () -> texts(Harness.list(again), R.id.item_star_name).contains("星河"));
        push = (ToggleButton) rows(Harness.list(again)).get(1).findViewById(R.id.item_checkSwithcButton);
        assertFalse(push.isChecked());
    }

    @Test
    public void hotNewsListsTheStarsNewsAndOpensOne() throws Exception {
        Harness.signUp("新闻");
        MainActivity main = discover();
        click(menu(main), R.id.title_text, "新闻热点");
        final NewsListActivity news = Harness.next(main, NewsListActivity.class);
        assertEquals("新闻热点", news.getTitleText().getText().toString());
        final List<String> titles = read("filter/queryNews", page(), "title");
        Harness.await("news", () -> texts(list(news, R.id.fragment_container, R.id.pull_refresh_list), R.id.name_text).equals(titles));
        // The set under that system property lists paths requested over plain HTTP; the news
        // request carries the login key and must not be in it.
        assertFalse("the news, with the login key, over TLS", ((Set<?>) System.getProperties().get("standin.plain")).contains("filter/queryNews"));
        click(list(news, R.id.fragment_container, R.id.pull_refresh_list), R.id.name_text, titles.get(0));
        NewsActivity detail = Harness.next(news, NewsActivity.class);
        // The opened detail gets the first news item's id.
        assertEquals(read("filter/queryNews", page(), "newsId").get(0), String.valueOf(detail.getIntent().getLongExtra("id", 0)));
    }

    @Test
    public void featuredPostsCanBeLikedAndOpened() throws Exception {
        Harness.signUp("精选");
        // The phone number makes the title unique, so the list check finds this post only.
        String title = "精选帖子" + Harness.newPhone();
        JSONObject added = Harness.call("topic/addTopic", new JSONObject().put("renrodexId", 1).put("title", title).put("content", "内容"));
        final long topicId = added.getLong("topicId");
        MainActivity main = discover();
        click(menu(main), R.id.title_text, "精选帖子");
        final TopicsActivity topics = Harness.next(main, TopicsActivity.class);
        final AbsListView list = list(topics, R.id.fragment_container, R.id.pull_refresh_list);
        Harness.await("posts", () -> texts(list, R.id.name_text).contains(title));

        TextView like = (TextView) rows(list).get(1).findViewById(R.id.fav_text);
        like.performClick();
        // The count changes on the tap, before the server answers.
        assertEquals("1", like.getText().toString());
        Harness.await("liked", () -> read("filter/queryTopics", page(), "favorCount").get(0).equals("1"));

        // A like the server refuses (the post is gone) is taken back.
        Harness.call("topic/deleteTopic", new JSONObject().put("topicId", topicId));
        final TextView unlike = (TextView) rows(list).get(1).findViewById(R.id.fav_text);
        unlike.performClick();
        assertEquals("0", unlike.getText().toString());
        Harness.await("rolled back", () -> "1".equals(unlike.getText().toString()));

        click(list, R.id.name_text, title);
        assertEquals(topicId, Harness.next(topics, TopicActivity.class).getIntent().getLongExtra("id", 0));
    }

    @Test
    public void featuredAlbumsOpenTheirImages() throws Exception {
        Harness.signUp("图册");
        MainActivity main = discover();
        click(menu(main), R.id.title_text, "精品图册");
        final PhotosActivity albums = Harness.next(main, PhotosActivity.class);
        final List<String> names = read("filter/queryImages", page(), "photoName");
        final AbsListView grid = list(albums, R.id.fragment_container, R.id.pull_refresh_grid);
        Harness.await("albums", () -> texts(grid, R.id.content_text).equals(names));
        click(grid, R.id.content_text, names.get(0));
        final PhotosListActivity images = Harness.next(albums, PhotosListActivity.class);
        assertEquals(names.get(0), images.getTitleText().getText().toString());
        // The first album's image count from the server; the images grid must show exactly that
        // many.
        final int count = Integer.parseInt(read("filter/queryImages", page(), "imageNum").get(0));
        Harness.await("images", () -> list(images, R.id.fragment_container, R.id.pull_refresh_grid).getAdapter().getCount() == count);
    }

    @Test
    public void videosListTheStarsVideosAndOpenOne() throws Exception {
        Harness.signUp("视频");
        MainActivity main = discover();
        click(menu(main), R.id.title_text, "视频影音");
        final VideosActivity videos = Harness.next(main, VideosActivity.class);
        final List<String> titles = read("filter/queryVideos", page(), "title");
        final AbsListView grid = list(videos, R.id.fragment_container, R.id.pull_refresh_grid);
        Harness.await("videos", () -> texts(grid, R.id.content_text).equals(titles));
        click(grid, R.id.content_text, titles.get(0));
        VideoActivity detail = Harness.next(videos, VideoActivity.class);
        assertEquals(read("filter/queryVideos", page(), "videoId").get(0), String.valueOf(detail.getIntent().getLongExtra("id", 0)));
    }

    @Test
    public void quizOpensItsPageAndBackGoesHomeFirst() throws Exception {
        Harness.signUp("星闻");
        MainActivity main = discover();
        click(menu(main), R.id.title_text, "星闻大战");
        FightingWebActivity quiz = Harness.next(main, FightingWebActivity.class);
        assertEquals("星闻大战", ((TextView) quiz.findViewById(R.id.title_bar_layout).findViewById(R.id.title_text)).getText().toString());
        assertEquals("http://t.fanapp.example/m/fancybox/qa/1/", quiz.mWebView.getUrl());
        // The first back moves the web view to another page and keeps the screen open; only the
        // second back finishes it.
        quiz.onBackPressed();
        assertEquals("http://qa.example/m/fancybox/qa/1/", quiz.mWebView.getUrl());
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
    }
}
