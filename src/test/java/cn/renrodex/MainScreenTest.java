/*
 * Robolectric tests that drive the main screen as a freshly signed-up user and check what it shows
 * against server data fetched with call(). They cover the tab bar, the sliding menu of followed
 * stars, the star chooser, the update check, push channel binding and the posts tab. Results are
 * read back from the MTApplication singleton's fields, such as the current star and the channel
 * id, and from text that rows() flattens out of list adapters. The update listener is set through
 * a static call, so it is set back to the default in a finally block and does not leak into later
 * tests.
 */
package cn.renrodex;

import static cn.renrodex.Harness.call;
import static cn.renrodex.Harness.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.RenroDexActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.fragment.DynamicFragment;
import cn.renrodex.fragment.MyFragment;
import cn.renrodex.fragment.SocialFragment;
import cn.renrodex.fragment.TopicFragment;

/** The main screen: tabs, side menu of stars, choosing stars, version check, push binding, posts tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** Row texts of a list (its adapter's rows, drawn as the list draws them). */
    private static String rows(AbsListView list) {
        // Each adapter row adds its name, info and content texts and then a '|'. A row with none
        // of the three views, such as a header, adds only "|". So a list whose header comes first
        // starts with "|", and a grid cell with only a name reads "|name|" between its neighbours.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so the text comes from the
            // adapter's data and not from whatever is on screen. On a ListView with headers,
            // getAdapter() includes the header positions.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.name_text);
            TextView info = (TextView) row.findViewById(R.id.info_text);
            TextView content = (TextView) row.findViewById(R.id.content_text);
            // Some row layouts lack one or more of these views, so a missing view adds nothing
            // instead of throwing.
            sb.append(name == null ? "" : name.getText()).append(info == null ? "" : info.getText())
                    .append(content == null ? "" : content.getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * The user's followed stars, in the server's order, taken from data.maitians of the user's own
     * info.
     */
    private static JSONArray myStars() throws Exception {
        return call("user/myInfoAndRenrodex", new JSONObject()).getJSONObject("data").getJSONArray("maitians");
    }

    @Test
    public void tabsSwitchAndSideMenuOpensAndCloses() throws Exception {
        Harness.signUp("tabs");
        MainActivity main = Harness.main();
        // The two arrays are parallel: clicking radios[i] must leave a fragment of class tabs[i]
        // showing, so their order has to match.
        int[] radios = {R.id.topic_radio, R.id.social_radio, R.id.my_radio, R.id.dynamic_radio};
        Class<?>[] tabs = {TopicFragment.class, SocialFragment.class, MyFragment.class, DynamicFragment.class};
        for (int i = 0; i < radios.length; i++) {
            main.findViewById(radios[i]).performClick();
            // Gives the tab switch a moment to take effect before the fragment is checked.
            Harness.pass(100);
            assertEquals(tabs[i], tab(main).getClass());
        }
        View menuButton = main.findViewById(R.id.left_button);
        menuButton.performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
        // With the menu open, back closes the menu instead of leaving the activity.
        main.onBackPressed();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        // Two clicks in a row toggle the menu open and then closed again.
        menuButton.performClick();
        menuButton.performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void versionCheckForcesTheUpdateOnlyWhenTheServerSaysSo() throws Exception {
        Harness.signUp("version");
        // A one-element array, because the anonymous listener can only capture effectively final
        // variables but still needs to count its calls.
        final int[] checks = {0};
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                checks[0]++;
            }
        });
        try {
            // this build is the server's minimum version: no forced update
            Harness.main();
            Harness.pass(100);
            // At the minimum version the listener is never called, so the count stays at 0.
            assertEquals(0, checks[0]);
            // an older build is below it: the app goes into the forced update
            PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
            info.versionName = "0.9";
            Harness.main();
            // Exactly one listener call is expected for the forced update.
            Harness.await("the forced update", () -> checks[0] == 1);
        } finally {
            // The listener was set globally, so it is reset here even when an assertion fails.
            UmengUpdateAgent.setDefault();
        }
    }

    @Test
    public void pushBindingStoresTheChannelForTheUser() throws Exception {
        Harness.signUp("push");
        final MTApplication app = MTApplication.getInstance();
        // Clearing the channel first means the await below can only pass once a new binding has
        // set it again.
        app.setChannelId(null);
        Harness.main();
        // The app's channel must match the channelId that the server stored on the member.
        Harness.await("upsetChannel", () -> app.mChannelId != null
                && app.mChannelId.equals(call("user/queryMember", new JSONObject()).getJSONObject("data").optString("channelId")));
        assertFalse(app.mUserId.isEmpty());
        assertEquals(app.mUserId, call("user/queryMember", new JSONObject()).getJSONObject("data").getString("userId"));
        // the channel receiver takes the app's own broadcasts only
        int flags = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("cn.renrodex.upchannel")) {
                flags = receiver.flags;
            }
        }
        // Masking isolates the not-exported bit from any other registration flags.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void sideMenuListsTheStarsAndSwitchesTheCurrentOne() throws Exception {
        Harness.signUp("menu");
        // The user follows stars 1 and 2 but signs in only to star 1, so the two menu rows differ
        // in their sign-in text.
        Harness.api("https://api.service.example/mt/renrodex/joinList",
                new JSONObject().put("loginKey", MTApplication.getInstance().mLoginKey).put("ids", "1,2"));
        call("user/memSign", new JSONObject().put("renrodexId", 1));
        MainActivity main = Harness.main();
        ListView menu = Harness.list(main.findViewById(R.id.menu_frame));
        String shown = rows(menu);
        assertTrue(shown, shown.contains("星河关注1天 连续签到1天|"));
        assertTrue(shown, shown.contains("林小雨关注1天 未签到|"));
        // After start-up the first star in the menu is the current one.
        assertEquals(1, MTApplication.getInstance().mRenrodexId);
        Fragment before = tab(main);
        main.findViewById(R.id.left_button).performClick();
        // the list's own header row, the menu's spacer row, then the stars
        menu.performItemClick(null, 3, 0);
        Harness.pass(100);
        assertEquals(2, MTApplication.getInstance().mRenrodexId);
        assertEquals("林小雨", MTApplication.getInstance().mRenrodexName);
        // Switching stars must build a new fragment, not keep the old instance.
        assertNotSame(before, tab(main));
        assertTrue(tab(main) instanceof DynamicFragment);
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    /** The star chooser the menu opened, with its list of stars loaded. */
    private static RenroDexActivity chooser(MainActivity main, Intent[] started) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so Harness.next can still use it.
        // The saved copy is later handed to receiveResult.
        Harness.await("the star choice", () -> shadowOf(main).peekNextStartedActivity() != null);
        started[0] = shadowOf(main).peekNextStartedActivity();
        final RenroDexActivity chooser = Harness.next(main, RenroDexActivity.class);
        // The tests pick grid positions 0 to 3, so they wait until all four stars are loaded.
        Harness.await("the stars", () -> grid(chooser).getAdapter().getCount() == 4);
        return chooser;
    }

    private static GridView grid(Activity chooser) {
        // The grid sits inside a pull-to-refresh wrapper, and getRefreshableView returns that
        // inner GridView.
        return (GridView) ((PullToRefreshAdapterViewBase<?>) chooser.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    @Test
    public void withNoStarTheChoiceOpensByItselfAndTheChosenStarsShowInTheMenu() throws Exception {
        Harness.signUp("choose");
        // Dropping star 1 leaves the new user with no star at all, which is what makes the main
        // screen open the chooser by itself.
        Harness.api("https://api.service.example/mt/renrodex/cancel",
                new JSONObject().put("loginKey", MTApplication.getInstance().mLoginKey).put("renrodexId", 1));
        MainActivity main = Harness.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent[] started = new Intent[1];
        RenroDexActivity chooser = chooser(main, started);
        // no tab until the menu has a star
        assertNull(tab(main));
        String shown = rows(grid(chooser));
        assertTrue(shown, shown.contains("|林小雨|") && shown.contains("|白夜|"));
        assertEquals("歌手", ((TextView) ((ViewGroup) chooser.findViewById(R.id.tab_layout)).getChildAt(1)
                .findViewById(R.id.radio_text)).getText().toString());
        // Positions 1 and 3 stand for stars 2 and 4, as the server check below shows.
        grid(chooser).performItemClick(null, 1, 0);
        grid(chooser).performItemClick(null, 3, 0);
        chooser.findViewById(R.id.footer_button).performClick();
        Harness.await("joining", chooser::isFinishing);
        JSONArray stars = myStars();
        assertEquals(2, stars.length());
        assertEquals(2, stars.getJSONObject(0).getLong("renrodexId"));
        assertEquals(4, stars.getJSONObject(1).getLong("renrodexId"));
        // Hands the chooser's RESULT_OK to the main screen for the saved intent, as if the chooser
        // had returned.
        shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, null);
        Harness.await("the first tab", () -> tab(main) instanceof DynamicFragment);
        shown = rows(Harness.list(main.findViewById(R.id.menu_frame)));
        assertTrue(shown, shown.contains("林小雨关注1天 未签到|白夜关注1天 未签到|"));
        assertEquals(2, MTApplication.getInstance().mRenrodexId);
    }

    @Test
    public void choosingNoStarIsRefusedAndTheChoiceReplacesTheOldOne() throws Exception {
        Harness.signUp("refuse");
        MainActivity main = Harness.main();
        main.findViewById(R.id.add_button).performClick();
        RenroDexActivity chooser = chooser(main, new Intent[1]);
        View footer = chooser.findViewById(R.id.footer_button);
        // The footer starts enabled because the user's current star, star 1, is already selected
        // in the grid.
        assertTrue(footer.isEnabled());
        // Tapping position 0 deselects star 1, which leaves nothing selected.
        grid(chooser).performItemClick(null, 0, 0);
        assertFalse(footer.isEnabled());
        // Neither the footer nor back may close the chooser while no star is chosen. The server
        // still lists star 1.
        footer.performClick();
        chooser.onBackPressed();
        Harness.pass(500);
        assertFalse(chooser.isFinishing());
        assertEquals(1, myStars().getJSONObject(0).getLong("renrodexId"));
        // Position 2 is star 3. Joining replaces the followed list, so afterwards only star 3
        // remains.
        grid(chooser).performItemClick(null, 2, 0);
        footer.performClick();
        Harness.await("joining", chooser::isFinishing);
        JSONArray stars = myStars();
        assertEquals(1, stars.length());
        assertEquals(3, stars.getJSONObject(0).getLong("renrodexId"));
    }

    @Test
    public void postsTabListsTheStarsPostsToLikeAndOpen() throws Exception {
        Harness.signUp("posts");
        // A unique title keeps rows from other posts from matching.
        String title = "post " + Harness.newPhone();
        long topicId = call("topic/addTopic", new JSONObject().put("renrodexId", 1).put("title", title).put("content", "hello"))
                .getLong("topicId");
        MainActivity main = Harness.main();
        main.findViewById(R.id.topic_radio).performClick();
        Harness.await("the posts tab", () -> tab(main) instanceof TopicFragment);
        final ListView posts = Harness.list(main.findViewById(R.id.content_frame));
        Harness.await("the posts", () -> rows(posts).contains(title));
        assertEquals("帖子", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        // The leading "|" is the header row, so the new post must be the first data row, at
        // position 1.
        assertTrue(rows(posts), rows(posts).startsWith("|" + title + "hello|"));
        View row = posts.getAdapter().getView(1, null, posts);
        // The like count on the row changes at once. The server's favorCount is only awaited
        // afterwards.
        row.findViewById(R.id.fav_text).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.fav_text)).getText().toString());
        Harness.await("the like", () -> call("topic/getTopic", new JSONObject().put("topicId", topicId))
                .getJSONObject("data").getInt("favorCount") == 1);
        // Tapping the same position opens the post, with its id passed as the "id" extra.
        posts.performItemClick(row, 1, 0);
        assertEquals(topicId, Harness.started(main, TopicActivity.class).getLongExtra("id", 0));
    }
}
