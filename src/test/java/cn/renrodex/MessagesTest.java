/*
 * Robolectric tests for the message centre and the screens it opens: system notices, new fans,
 * comments, likes and private chats. Each test creates members with Harness.member (index 1 is
 * used as the member id, index 2 as the shown name) and seeds the server as them with as(). It
 * then walks the UI as a user would and checks list text and started intents. pos finds a row by
 * its text, and tap, tapped and longTap act on that row. pull reaches the list's refresh listener
 * by reflection. push and notified stand in for the push service and check its notifications.
 * clearAll ends most tests by checking both the empty state on screen and an empty (201) reply
 * from the server.
 */
package cn.renrodex;

import static cn.renrodex.Harness.as;
import static cn.renrodex.Harness.list;
import static cn.renrodex.Harness.member;
import static cn.renrodex.Harness.rows;
import static cn.renrodex.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.MessageCentreActivity;
import cn.renrodex.activity.NewCommentActivity;
import cn.renrodex.activity.NewFansActivity;
import cn.renrodex.activity.NewPraiseActivity;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PrivateActivity;
import cn.renrodex.activity.SystemMsgActivity;
import cn.renrodex.activity.SystemMsgDetailActivity;
import cn.renrodex.activity.TaActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.WarningActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.fragment.DynamicFragment;

/** The message centre (reloaded by push), system notices, new fans, comments and likes, private messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Base URL for the topic and user calls.
     */
    private static final String API = "https://api.example/mt/";
    /**
     * Base URL for the message calls.
     */
    private static final String MSG = "https://api.service.example/mt/message/";

    /**
     * Posts to star 1 as the given member and returns the new topic's id.
     */
    private static long topic(String[] who, String title) throws Exception {
        return as(who, API + "topic/addTopic", new JSONObject().put("renrodexId", 1).put("title", title).put("content", "x"))
                .getLong("topicId");
    }

    /** My page's bell, reached as a user does: the main screen, its fourth tab, the bell. */
    private static MessageCentreActivity centre() throws Exception {
        return centre(Harness.main(R.id.my_radio));
    }

    private static MessageCentreActivity centre(MainActivity main) throws Exception {
        // Before returning it waits until the "新的赞" row is shown, so the counts have loaded.
        main.findViewById(R.id.more_layout).performClick();
        final MessageCentreActivity centre = Harness.next(main, MessageCentreActivity.class);
        Harness.await("the counts", () -> rows(list(centre)).contains("新的赞"));
        return centre;
    }

    /** The list position of the row showing the text. */
    private static int pos(ListView list, String text) {
        // The scan covers every adapter position, headers included. The first match wins, so when
        // two rows share the text the lower position is used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // The failure message lists all the rows, so a missing row is easy to diagnose.
        throw new AssertionError("no row shows " + text + ": " + rows(list));
    }

    /** Taps the row showing the text and opens the screen it starts. */
    private static <T extends Activity> T tap(Activity from, String text, Class<T> type) {
        // The row view is passed as null and only the position found by pos is used.
        list(from).performItemClick(null, pos(list(from), text), 0);
        return Harness.next(from, type);
    }

    /** Taps the row showing the text; the intent it started, which must be for the class. */
    private static Intent tapped(Activity from, String text, Class<?> type) {
        list(from).performItemClick(null, pos(list(from), text), 0);
        return Harness.started(from, type);
    }

    private static void longTap(Activity a, String text) {
        ListView list = list(a);
        // Calls the long-click listener directly, and confirm() then accepts the delete prompt
        // that follows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos(list, text), 0);
        Harness.confirm();
    }

    /** A pull down (reload) or up (next page), as the list reports it to the screen. */
    @SuppressWarnings("unchecked")
    private static void pull(Activity a, boolean up) throws Exception {
        PullToRefreshListView view = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
        // The listener is read through reflection from the private field. The cast is unchecked,
        // hence the suppression above.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
        // True asks for the next page and false reloads from the top, which the chat screen uses
        // to load older messages.
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    /** Clears the list with the title's delete button; the reload gets 201 (empty) and shows the empty state. */
    private static void clearAll(final Activity a, String[] me, String listUrl) throws Exception {
        // Presses the title's delete button and confirms it.
        a.findViewById(R.id.right_layout).performClick();
        Harness.confirm();
        Harness.await("the empty state", () -> {
            TextView empty = (TextView) a.findViewById(R.id.empty_text);
            return empty != null && empty.isShown() && "暂无数据".equals(empty.getText().toString());
        });
        // Once the list is empty the delete button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.right_layout).getVisibility());
        // Only header and footer positions remain, so no data rows are left.
        assertEquals(list(a).getHeaderViewsCount() + list(a).getFooterViewsCount(), list(a).getAdapter().getCount());
        // The server answers page 1 with code 201 once the list is empty.
        assertEquals(201, as(me, listUrl, new JSONObject().put("page", 1).put("sinceId", 0)).getInt("code"));
    }

    /** The push service delivering a message to the app's receiver. */
    private static void push(String text) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receiver. The extras carry the method name, the
        // text and an empty custom JSON object.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("method", "onMessage").putExtra("message", text).putExtra("custom_content", "{}"));
    }

    private static boolean notified(String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing text into "null" instead of throwing, so such a
            // notification simply does not match.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void centreShowsCountsAndChatsReloadsOnPushAndDeletesAChat() throws Exception {
        String[] fan = member("bellfan");
        String[] me = member("bell");
        // Following me creates a new-fan notice, and the private message creates a chat row.
        as(fan, API + "user/favor", new JSONObject().put("memberId", me[1]).put("type", 1));
        as(fan, MSG + "addPrivateMes", new JSONObject().put("memberId", me[1]).put("content", "hello there"));
        final MessageCentreActivity centre = centre();
        String shown = rows(list(centre));
        // The labels are followed by their counts: two system notices for the new member, one new
        // fan, and the chat with its last line and an unread count of 1.
        assertTrue(shown, shown.contains("系统消息 2 ") && shown.contains("新的粉丝 1 ") && shown.contains(fan[2])
                && shown.contains("hello there 1 "));
        as(fan, MSG + "addPrivateMes", new JSONObject().put("memberId", me[1]).put("content", "are you there"));
        push("a new message");
        // The push reloads the open centre, so the chat row shows the newer line with an unread
        // count of 2.
        Harness.await("the reload", () -> rows(list(centre)).contains("are you there 2 "));
        // The push still posts a notification while the centre is open.
        assertTrue(notified("a new message"));
        longTap(centre, "are you there");
        Harness.await("the chat removed", () -> !rows(list(centre)).contains("are you there"));
        // The server confirms that the deleted chat is gone.
        assertEquals(0, as(me, MSG + "getMesCount", new JSONObject().put("page", 1)).getJSONObject("data")
                .getJSONArray("privateMessage").length());
    }

    @Test
    public void centrePagesThroughChatsSkippingNone() throws Exception {
        // 21 senders give 21 chats. With ten chats a page and newest first, page one holds pals 20
        // to 11. So pals[10] appears only after the first pull up, and pals[0] only after the
        // second.
        final String[][] pals = new String[21][];
        for (int i = 0; i < pals.length; i++) {
            pals[i] = member("pal" + (char) ('a' + i));
        }
        String[] me = member("paged");
        for (String[] pal : pals) {
            as(pal, MSG + "addPrivateMes", new JSONObject().put("memberId", me[1]).put("content", "hi"));
        }
        final MessageCentreActivity centre = centre();
        pull(centre, true);
        Harness.await("the second page", () -> rows(list(centre)).contains(pals[10][2]));
        pull(centre, true);
        Harness.await("the third page", () -> rows(list(centre)).contains(pals[0][2]));
    }

    @Test
    public void systemNoticesOpenTheirContentAndClear() throws Exception {
        String[] me = member("notice");
        // Following stars 1 and 2 produces notices for both stars.
        as(me, "https://api.service.example/mt/renrodex/joinList", new JSONObject().put("ids", "1,2"));
        final MainActivity main = Harness.main(R.id.my_radio);
        final SystemMsgActivity sys = tap(centre(main), "系统消息", SystemMsgActivity.class);
        Harness.await("the notices", () -> rows(list(sys)).contains("欢迎来到粉丝社区"));
        // Notices are tagged with the star's name.
        assertTrue(rows(list(sys)).contains("星河 "));
        SystemMsgDetailActivity detail = tap(sys, "欢迎来到粉丝社区", SystemMsgDetailActivity.class);
        assertEquals("欢迎来到粉丝社区", ((TextView) detail.findViewById(R.id.sys_msg_detail_content)).getText().toString());
        // A news notice opens the news screen with id 1.
        assertEquals(1, tapped(sys, "星河新专辑今日上线", NewsActivity.class).getLongExtra("id", 0));
        // a notice of another star I follow: its intent goes to the running main screen (singleTask), which turns to that star
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tapped(sys, "林小雨见面会", MainActivity.class));
        // The main screen's title turning to the second star's name shows the new intent was
        // handled.
        Harness.await("the star's feed", () -> "林小雨".equals(Harness.text(main.getWindow().getDecorView(), R.id.title_text)));
        assertTrue(Harness.tab(main) instanceof DynamicFragment);
        assertEquals(2, MTApplication.getInstance().mRenrodexId);
        // The last step clears the notices.
        clearAll(sys, me, MSG + "getSysMesList");
    }

    @Test
    public void newFansOpenTheFansPageAndClear() throws Exception {
        String[] fan = member("follower");
        String[] me = member("followed");
        as(fan, API + "user/favor", new JSONObject().put("memberId", me[1]).put("type", 1));
        final NewFansActivity fans = tap(centre(), "新的粉丝", NewFansActivity.class);
        // The fan's name followed by a space marks the fan's row.
        Harness.await("the fan", () -> rows(list(fans)).contains(fan[2] + " "));
        assertTrue(rows(list(fans)).contains("关注了你"));
        // The id extra is a long, so it is turned into a string to compare it with fan[1].
        assertEquals(fan[1], String.valueOf(tapped(fans, fan[2], TaActivity.class).getLongExtra("memberId", 0)));
        clearAll(fans, me, MSG + "getAttentionMesList");
    }

    @Test
    public void newCommentsPageOpenThePostOrWarnIfGoneReplyAndClear() throws Exception {
        String[] fan = member("talker");
        String[] me = member("poster");
        long post = topic(me, "my post");
        // 11 comments on one post, plus the comment on the gone post below, give 12 comment
        // notices.
        for (int i = 1; i <= 11; i++) {
            as(fan, API + "topic/addComment", new JSONObject().put("topicId", post).put("content", "comment " + i));
        }
        long gone = topic(me, "gone post");
        as(fan, API + "topic/addComment", new JSONObject().put("topicId", gone).put("content", "on a gone post"));
        // Deleting the post after the comment keeps the notice but leaves it pointing to a deleted
        // post.
        as(me, API + "topic/deleteTopic", new JSONObject().put("topicId", gone));
        final NewCommentActivity comments = tap(centre(), "新的评论", NewCommentActivity.class);
        Harness.await("the first page", () -> rows(list(comments)).contains("comment 11 "));
        // Comment 2 is not yet on the first page.
        assertTrue(rows(list(comments)).contains("my post") && !rows(list(comments)).contains("comment 2 "));
        pull(comments, true);
        Harness.await("the second page", () -> rows(list(comments)).contains("comment 1 "));
        assertEquals(post, tapped(comments, "comment 11 ", TopicActivity.class).getLongExtra("id", 0));
        // Rows for a deleted post hide their reply button.
        assertEquals(View.GONE, replyButton(comments, "on a gone post").getVisibility());
        WarningActivity warning = tap(comments, "on a gone post", WarningActivity.class);
        assertEquals("该帖子已被原作者或管理员删除！", ((TextView) warning.findViewById(R.id.warning)).getText().toString());
        // reply to a comment; the list reloads its first page
        replyButton(comments, "comment 11 ").performClick();
        Harness.comment(comments, "thanks");
        // The reply reloads only the first page, so comment 1, which came from the second page,
        // drops out.
        Harness.await("the reload", () -> !rows(list(comments)).contains("comment 1 "));
        // The reply is the fan's newest comment notice, and it is addressed to the fan.
        JSONObject reply = as(fan, MSG + "getCommentMesList", new JSONObject().put("page", 1)).getJSONArray("data").getJSONObject(0);
        assertEquals("thanks", reply.getString("content"));
        assertEquals(fan[1], reply.getString("toMemberId"));
        clearAll(comments, me, MSG + "getCommentMesList");
    }

    /**
     * Builds a fresh row for the text's position and returns its reply button.
     */
    private static View replyButton(Activity a, String text) {
        ListView list = list(a);
        return list.getAdapter().getView(pos(list, text), null, list).findViewById(R.id.new_commnet_reply_btn);
    }

    @Test
    public void newLikesOpenThePostOrWarnIfGoneAndClear() throws Exception {
        String[] fan = member("liker");
        String[] me = member("liked");
        long post = topic(me, "liked post");
        long gone = topic(me, "gone post");
        // Likes both posts as the fan.
        for (long id : new long[] {post, gone}) {
            as(fan, API + "topic/supportTopic", new JSONObject().put("torcType", 1).put("sourceId", id).put("type", 1));
        }
        // The second post is deleted after it was liked.
        as(me, API + "topic/deleteTopic", new JSONObject().put("topicId", gone));
        final NewPraiseActivity likes = tap(centre(), "新的赞", NewPraiseActivity.class);
        Harness.await("the likes", () -> rows(list(likes)).contains("liked post"));
        // The row reads: name, action, post title.
        assertTrue(rows(list(likes)).contains(fan[2] + " 赞了你的帖子 liked post "));
        assertEquals(post, tapped(likes, "liked post", TopicActivity.class).getLongExtra("id", 0));
        WarningActivity warning = tap(likes, "gone post", WarningActivity.class);
        assertEquals("该帖子已被原作者或管理员删除！", ((TextView) warning.findViewById(R.id.warning)).getText().toString());
        clearAll(likes, me, MSG + "getPriseMesList");
    }

    @Test
    public void privateChatPagesSendsRefusesEmptyDeletesAndReloadsOnPush() throws Exception {
        final String[] pal = member("pal");
        String[] me = member("chatter");
        // Twelve lines from one member give a single chat with 12 unread messages.
        for (int i = 1; i <= 12; i++) {
            as(pal, MSG + "addPrivateMes", new JSONObject().put("memberId", me[1]).put("content", "line " + i));
        }
        MessageCentreActivity centre = centre();
        // The chat row shows its last line and then the unread count 12.
        assertTrue(rows(list(centre)).contains("line 12 12 "));
        list(centre).performItemClick(null, pos(list(centre), "line 12"), 0);
        // The chat is built with a controller so it can be paused at the end.
        // getNextStartedActivity takes the intent that the row tap started.
        ActivityController<PrivateActivity> controller = Robolectric.buildActivity(PrivateActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        final PrivateActivity chat = controller.get();
        Harness.await("the newest page", () -> rows(list(chat)).contains("line 12 "));
        assertEquals(pal[2], ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        assertFalse(rows(list(chat)).contains("line 2 "));
        // In the chat, a pull down loads the older page.
        pull(chat, false);
        Harness.await("the older page", () -> rows(list(chat)).contains("line 1 "));
        // an empty message can't be sent
        EditText edit = (EditText) chat.findViewById(R.id.send_edit);
        View send = chat.findViewById(R.id.send_button);
        // Text of only spaces leaves the send button disabled.
        edit.setText("   ");
        assertFalse(send.isEnabled());
        edit.setText("hi pal");
        send.performClick();
        Harness.await("the message sent", () -> rows(list(chat)).contains("hi pal"));
        // The input is cleared after the message is sent.
        assertEquals("", edit.getText().toString());
        JSONObject talk = as(pal, MSG + "getMesCount", new JSONObject().put("page", 1)).getJSONObject("data")
                .getJSONArray("privateMessage").getJSONObject(0);
        assertEquals("hi pal", talk.getString("content"));
        // The sent message reaches the pal as 1 unread.
        assertEquals(1, talk.getInt("noRead"));
        longTap(chat, "hi pal");
        Harness.await("the message deleted", () -> !rows(list(chat)).contains("hi pal"));
        JSONArray mine = as(me, MSG + "getPrivateMesDetail", new JSONObject().put("memberId", pal[1]).put("sinceId", 0))
                .getJSONObject("data").getJSONArray("messages");
        // The deleted message is gone on the server as well.
        assertFalse(mine.toString().contains("hi pal"));
        // a pushed message shows in the open chat, with no notification
        as(pal, MSG + "addPrivateMes", new JSONObject().put("memberId", me[1]).put("content", "still there?"));
        push("still there?");
        Harness.await("the pushed message", () -> rows(list(chat)).contains("still there?"));
        // A push for the chat that is open updates the list without posting a notification.
        assertFalse(notified("still there?"));
        controller.pause();
    }
}
