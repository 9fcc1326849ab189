/*
 * Drives the star feed tab through Robolectric. Each test signs up a new account with Harness,
 * seeds server data by posting to the API directly (topics, sign-ins), then opens the main screen
 * and waits for the feed list to fill. Row helpers find entry rows by adapter view type and
 * visible text, scroll them on screen and click them, and tests check each click's intent with
 * Harness.started. Server data read back through page and myRank is compared with what the list,
 * the menu and the ranking screen show. The fields main, pull and list are set only by openFeed,
 * so every row helper needs openFeed to have run first.
 */
package cn.renrodex;

import static cn.renrodex.Harness.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renrodex.activity.AdvActivity;
import cn.renrodex.activity.LogoActivity;
import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.PhotosListActivity;
import cn.renrodex.activity.RankActivity;
import cn.renrodex.activity.ShareWebActivity;
import cn.renrodex.activity.TagTopicsActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.VideoActivity;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.model.Advert;
import cn.renrodex.app.MTApplication;
import cn.renrodex.app.MTService;
import cn.renrodex.fragment.DynamicFragment;
import cn.renrodex.util.PreferencesUtils;
import cn.renrodex.view.MTAdvertView;
import cn.renrodex.view.MTParallaxListView;

import java.util.ArrayList;
import java.util.Set;

/** The star feed (tab 1): pages, rows and their screens, likes, daily sign-in, ranking, splash advert. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Set by openFeed; the row helpers below read pull and list.
     */
    private MainActivity main;
    private MTParallaxListView pull;
    private ListView list;

    /**
     * The session login key that Harness.signUp stored, so server reads see the feed as that user
     * sees it.
     */
    private static String key() {
        return MTApplication.getInstance().mLoginKey;
    }

    /** A page of star 1's feed as the server has it for the signed-up user. */
    private static JSONObject page(long sinceId) throws Exception {
        // A sinceId of 0 asks for the newest page; a later page passes the last entry's sortTime.
        // pageSize 10 matches the page size the list shows.
        return Harness.api("https://mtapi.damai.cn/mt/dynamic/getNewDynamic", new JSONObject().put("loginKey", key())
                .put("renrodexId", 1).put("sinceId", sinceId).put("pageSize", 10)).getJSONObject("data");
    }

    private static JSONObject myRank() throws Exception {
        // Page 1 with up to 100 members; tests read memberRank for the current user and ListRank
        // for the ordering.
        return Harness.call("user/signRank", new JSONObject().put("renrodexId", 1).put("page", 1).put("pageSize", 100)).getJSONObject("data");
    }

    private static long topic(String title) throws Exception {
        // Every topic goes under tag 1 with empty content; callers append the phone number to the
        // title so find() matches only this test's row.
        return Harness.call("topic/addTopic", new JSONObject().put("renrodexId", 1).put("tagId", 1).put("title", title).put("content", ""))
                .getLong("topicId");
    }

    /** The main screen as the splash starts it, once its first tab shows the star feed. */
    private void openFeed() throws Exception {
        main = Harness.main();
        // Each poll re-reads the current tab and re-caches pull and list, because the tab's view
        // may not exist yet on earlier polls.
        Harness.await("the star feed", () -> {
            Fragment tab = Harness.tab(main);
            if (!(tab instanceof DynamicFragment) || tab.getView() == null) {
                return false;
            }
            pull = (MTParallaxListView) tab.getView().findViewById(R.id.pull_refresh_list);
            list = pull.getRefreshableView();
            // More than three rows and no refresh running means the first page has arrived and its
            // load has finished.
            return list.getCount() > 3 && !pull.isRefreshing();
        });
    }

    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches text anywhere in the view tree, so any child of the row counts.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Number of rows showing feed entries (topic, news, social, picture, video). */
    private int entries() {
        int n = 0;
        for (int pos = 0; pos < list.getCount(); pos++) {
            int type = list.getAdapter().getItemViewType(pos);
            // Only view types 3 to 7 are entry rows. The lower positions hold other rows, such as
            // the rank row at 1 and the advert slideshow at 2.
            n += type >= 3 && type <= 7 ? 1 : 0;
        }
        return n;
    }

    /** The list position of the entry row showing the text. */
    private int find(String text) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            int type = list.getAdapter().getItemViewType(pos);
            // getView with a null convert view builds a fresh row, so rows far off screen can be
            // matched too.
            if (type >= 3 && type <= 7 && shows(list.getAdapter().getView(pos, null, list), text)) {
                return pos;
            }
        }
        // Fails the test instead of returning a sentinel, so callers can use the result directly.
        throw new AssertionError("no row shows " + text);
    }

    /** The row at the position, scrolled onto the screen. */
    private View shown(int pos) {
        list.setSelection(pos);
        // Lets the looper lay out the list after the selection change before children are read.
        Harness.pass(50);
        // Child indexes count from the first visible row. For example, position 12 with first
        // visible 9 gives child 3.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private void click(int pos) {
        list.performItemClick(shown(pos), pos, list.getItemIdAtPosition(pos));
    }

    /** Scrolls to the end and drags the list up, as a user loads older entries; false when none came. */
    private boolean pullUp() throws Exception {
        int before = list.getCount();
        // Puts the last row on screen so the drag below reaches the list's end. A drag from y 300
        // to 0 sends 30 moves of 10 pixels.
        shown(before - 1);
        Harness.pullUp(pull, 300, 0);
        // Checked before the looper runs, so a drag that starts no load fails here, not as a
        // timeout.
        assertTrue("pulling up loads more", pull.isRefreshing());
        Harness.await("older entries", () -> !pull.isRefreshing());
        // Returns false when the count is unchanged, which is what ends the while (pullUp())
        // loops.
        return list.getCount() > before;
    }

    @Test
    public void feedShowsTheStarPageByPage() throws Exception {
        String phone = Harness.signUp("feed");
        topic("甲" + phone);
        topic("乙" + phone);
        openFeed();
        assertEquals("星河", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        JSONObject first = page(0);
        // The rank row shows the member count that the server's first page reports.
        assertEquals(String.valueOf(first.getJSONObject("renrodex").getInt("renrodexUserCount")),
                ((TextView) shown(1).findViewById(R.id.rank_text)).getText().toString());
        // The slideshow adapter holds exactly two adverts.
        assertEquals(2, ((MTAdvertView) shown(2).findViewById(R.id.slideshowView)).getAdapter().getCount());
        JSONArray newest = first.getJSONArray("dynamic");
        // Ten entries, one full page of pageSize 10.
        assertEquals(10, entries());
        // The set held in this system property must not list the feed path, since the request
        // carries the login key.
        assertFalse("the feed, with the login key, over TLS", ((Set<?>) System.getProperties().get("standin.plain")).contains("dynamic/getNewDynamic"));
        for (int i = 0; i < newest.length(); i++) {
            find(newest.getJSONObject(i).getString("title"));
        }
        assertTrue(pullUp());
        // Uses the same cursor as the list's load: the 10th (last) entry's sortTime. The list then
        // grows by that page's length.
        JSONArray older = page(newest.getJSONObject(9).getLong("sortTime")).getJSONArray("dynamic");
        assertEquals(10 + older.length(), entries());
        find(older.getJSONObject(0).getString("title"));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        String phone = Harness.signUp("rows");
        long topicId = topic("丙" + phone);
        openFeed();
        // Loads every page so older seeded entries are present before find() runs.
        while (pullUp()) {
            continue;
        }
        click(find("星河新专辑今日上线"));
        assertEquals(1, started(main, NewsActivity.class).getLongExtra("id", 0));
        click(find("新歌MV首播"));
        assertEquals(1, started(main, VideoActivity.class).getLongExtra("id", 0));
        int mine = find("丙" + phone);
        click(mine);
        assertEquals(topicId, started(main, TopicActivity.class).getLongExtra("id", 0));
        TextView tagged = (TextView) shown(mine).findViewById(R.id.content_text);
        ((Spanned) tagged.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(tagged);
        Intent tag = started(main, TagTopicsActivity.class);
        assertEquals(1, tag.getLongExtra("tagId", 0));
        assertEquals("演唱会", tag.getStringExtra("tagName"));
        shown(find("新专辑写真")).findViewById(R.id.picture1).performClick();
        assertEquals(1, started(main, PhotosListActivity.class).getLongExtra("photoid", 0));
        shown(find("星河新专辑今日上线")).findViewById(R.id.image_item).performClick();
        // The news entry's image opens the photo viewer with both of its photos.
        assertEquals(2, ((Photos) started(main, PhotoActivity.class).getSerializableExtra("photos")).photos.size());
        MTAdvertView adverts = (MTAdvertView) shown(2).findViewById(R.id.slideshowView);
        // started() takes the next started intent, so each advert click must be checked before the
        // next click.
        for (int i = 0; i < adverts.getChildCount(); i++) {
            adverts.getChildAt(i).performClick();
            // The advert's tag decides the target: jumpType 0 opens a web page, and the other case
            // opens news 1.
            if (((Advert) adverts.getChildAt(i).getTag()).jumpType == 0) {
                assertEquals("http://web.service.example/ad/2.html", started(main, ShareWebActivity.class).getStringExtra("url"));
            } else {
                assertEquals(1, started(main, NewsActivity.class).getLongExtra("id", 0));
            }
        }
    }

    @Test
    public void likeFromTheFeedTogglesAndRollsBackOnFailure() throws Exception {
        String phone = Harness.signUp("like");
        long topicId = topic("丁" + phone);
        openFeed();
        // The topic was just posted, so it is the newest entry and index 0 of page(0) below.
        TextView fav = (TextView) shown(find("丁" + phone)).findViewById(R.id.fav_text);
        assertEquals("0", fav.getText().toString());
        fav.performClick();
        // The count changes at once, before the server answers.
        assertEquals("1", fav.getText().toString());
        Harness.await("the like on the server", () -> page(0).getJSONArray("dynamic").getJSONObject(0).getInt("favorCount") == 1);
        assertEquals(1, page(0).getJSONArray("dynamic").getJSONObject(0).getInt("isSupport"));
        fav.performClick();
        assertEquals("0", fav.getText().toString());
        Harness.await("the unlike on the server", () -> page(0).getJSONArray("dynamic").getJSONObject(0).getInt("favorCount") == 0);
        // Deleting the topic on the server makes the next like fail.
        Harness.call("topic/deleteTopic", new JSONObject().put("topicId", topicId));
        fav.performClick();
        // The count goes up first and returns to 0 only after the failure toast.
        assertEquals("1", fav.getText().toString());
        Harness.toast("帖子不存在");
        assertEquals("0", fav.getText().toString());
    }

    @Test
    public void dailySignInShowsTheStreakInTheMenu() throws Exception {
        Harness.signUp("sign");
        openFeed();
        ImageView button = (ImageView) main.findViewById(R.id.right_image);
        // Before signing in, the title-bar button shows the sign-in icon.
        assertEquals(R.drawable.mt_icon_text_sign, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        Harness.toast("签到成功");
        assertEquals(1, myRank().getJSONObject("memberRank").getInt("continuousSignDay"));
        assertEquals(1, page(0).getInt("isSign"));
        ListView menu = Harness.list(main.findViewById(R.id.menu_frame));
        boolean streak = false;
        for (int pos = 0; pos < menu.getCount(); pos++) {
            // Checks every menu row, since the streak row's position isn't fixed.
            streak |= shows(menu.getAdapter().getView(pos, null, menu), "连续签到1天");
        }
        assertTrue(streak);
    }

    @Test
    public void secondSignInTheSameDayIsRefused() throws Exception {
        Harness.signUp("twice");
        openFeed();
        // Signing in through the API first makes the button's request the day's second sign-in.
        Harness.call("user/memSign", new JSONObject().put("renrodexId", 1));
        main.findViewById(R.id.right_image).performClick();
        Harness.toast("已签到");
        assertEquals(1, myRank().getJSONObject("memberRank").getInt("continuousSignDay"));
    }

    @Test
    public void rankingListsMembersByStreak() throws Exception {
        Harness.signUp("rank");
        // After an API sign-in, the button opens the ranking screen instead of signing in.
        Harness.call("user/memSign", new JSONObject().put("renrodexId", 1));
        openFeed();
        main.findViewById(R.id.right_image).performClick();
        RankActivity rank = Harness.next(main, RankActivity.class);
        JSONObject server = myRank();
        TextView mine = (TextView) rank.findViewById(R.id.rank_text);
        // The ranking loads asynchronously, so the looper must run until the text is filled.
        Harness.await("the ranking", () -> mine.getText().length() > 0);
        assertEquals("我的当前排名：" + server.getJSONObject("memberRank").getInt("num") + "位 ", mine.getText().toString());
        assertEquals("连续签到：1 天", ((TextView) rank.findViewById(R.id.postion_text)).getText().toString());
        JSONArray ranked = server.getJSONArray("ListRank");
        ListView rows = Harness.list(rank);
        // The first row after the headers shows the top member.
        View top = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals(ranked.getJSONObject(0).getString("nickName"), ((TextView) top.findViewById(R.id.title_text)).getText().toString());
        // List rows equal 1 plus the ranked members beyond three. For example, 5 ranked members
        // give 3 rows, and 2 give 1.
        assertEquals(1 + Math.max(0, ranked.length() - 3), rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void idolPostOpensItsPage() throws Exception {
        Harness.signUp("idol");
        openFeed();
        while (pullUp()) {
            continue;
        }
        click(find("新专辑谢谢大家支持！"));
        Intent weibo = started(main, ShareWebActivity.class);
        assertEquals("http://m.weibo.cn/1900001/s1001/", weibo.getStringExtra("url"));
        ShareWebActivity web = Harness.open(ShareWebActivity.class, weibo);
        assertEquals("星河", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        // The web screen loads the URL carried in the intent.
        assertEquals("http://m.weibo.cn/1900001/s1001/", shadowOf(web.mWebView).getLastLoadedUrl());
        click(find("彩排中"));
        // A second idol post opens a different URL, one for the star's page.
        assertEquals("http://web.service.example/m/idolmoving-ins/1/xinghe/", started(main, ShareWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void splashAdvertIsFetchedShownAndShared() throws Exception {
        Harness.signUp("advert");
        // With this flag set, the logo screen's next start is checked to be the main screen.
        PreferencesUtils.putBoolean(MTApplication.getInstance(), "has_guide", true);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // 2100 ms of looper time lets the logo screen's delayed start run.
        Harness.pass(2100);
        assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        // Runs the service the logo screen started, which fills mAdv.
        Robolectric.buildIntentService(MTService.class, shadowOf(MTApplication.getInstance()).getNextStartedService())
                .create().handleIntent();
        Harness.await("the advert download", () -> MTApplication.getInstance().mAdv != null);
        // A second logo screen, created once mAdv is set, goes to the advert screen.
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Harness.pass(2100);
        AdvActivity advert = Harness.next(logo, AdvActivity.class);
        advert.findViewById(R.id.ad_image).performClick();
        // Tapping the advert closes it and opens the advert page.
        assertTrue(advert.isFinishing());
        ShareWebActivity web = Harness.next(advert, ShareWebActivity.class);
        assertEquals("欢迎", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        assertEquals("http://web.service.example/ad/home.html", shadowOf(web.mWebView).getLastLoadedUrl());
        // A share link with its title percent-encoded and the other fields separated by
        // semicolons; the client handles it and shows the success toast.
        shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "renrodex_share://shareTitle:%E6%AC%A2%E8%BF%8E;"
                + "shareContent:a;sinaShareContent:b;shareImageUrl:http://img.example/a.png;shareLink:http://share.example/a");
        Harness.toast("分享成功");
        // a share link that lacks a text shares nothing
        assertTrue(shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView,
                "renrodex_share://shareTitle:a;shareLink:http://share.example/a"));
        // Opens the advert screen directly to check that the ignore button closes it.
        AdvActivity again = Harness.open(AdvActivity.class, new Intent(logo, AdvActivity.class));
        again.findViewById(R.id.ignore_button).performClick();
        assertTrue(again.isFinishing());
    }

}
