/*
 * Drives the timeline detail screens under Robolectric as a signed-in user would. Each test opens
 * one screen, waits for its list to fill, taps its buttons, and checks two things: the toasts,
 * dialogs and icons the app shows, and the server state read back through call. Screens started
 * for a result are answered by hand with receiveResult, so the calling screen reacts as it would
 * on return. The comment test signs up two users in turn, so one user's comment is seen from the
 * other's view.
 */
package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.renrodex.Harness.list;
import static cn.renrodex.TimelineTest.call;
import static cn.renrodex.TimelineTest.container;
import static cn.renrodex.TimelineTest.icon;
import static cn.renrodex.TimelineTest.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.renrodex.activity.AddCommentActivity;
import cn.renrodex.activity.BaseDeatilCommentActivity;
import cn.renrodex.activity.BaseDetailActivity;
import cn.renrodex.activity.BaseDetailContainerActivity;
import cn.renrodex.activity.ConcertActivity;
import cn.renrodex.activity.MemorialDayCommentActivity;
import cn.renrodex.activity.MemorialDayDetailActivity;
import cn.renrodex.activity.MusicActivity;

/** Timeline item details: film/event/... pages and their comment side, concerts, anniversaries, music, comments. */
@RunWith(RobolectricTestRunner.class)
public class TimelineDetailTest {
    /**
     * Reads the text of the view with this id from the most recently shown dialog. A missing
     * dialog or view gives an empty string rather than null, so await conditions can call equals
     * on it before any dialog has appeared.
     */
    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : (TextView) d.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Type 5 with typeId 5 opens an event inside the container activity. Its local activity
     * manager hosts the detail side and, after the comment button, the comment side. Both sides
     * are reached through getCurrentActivity, not through started intents.
     */
    @Test
    public void itemDetailTakesLikeCorrectionShareAndFlipsToItsComments() throws Exception {
        Harness.signUp("详情");
        final BaseDetailContainerActivity container = container(new Intent(RuntimeEnvironment.getApplication(),
                BaseDetailContainerActivity.class).putExtra("type", 5).putExtra("typeId", 5L));
        final BaseDetailActivity detail = (BaseDetailActivity) container.getLocalActivityManager().getCurrentActivity();
        // The short pass lets the detail side begin loading before the await counts its rows; more
        // than two adapter rows is taken as loaded.
        Harness.pass(600);
        Harness.await("the event", () -> list(detail).getAdapter().getCount() > 2);
        assertEquals("|签售会 ||新专辑签售会。 ||", rows(list(detail), R.id.title_text, R.id.content_text));

        View like = detail.findViewById(R.id.timeline_base_detail_like);
        like.performClick();
        Harness.toast("收藏成功");
        // The like is checked on the server as well as on screen: activity 5 must report isCollect
        // 1, and the button must switch to the selected drawable.
        assertEquals(1, call("activity/getActivityDetail", new JSONObject().put("activityId", 5)).getJSONObject("data").getInt("isCollect"));
        assertEquals(R.drawable.timeline_base_detail_like_select_icon, icon(like));

        // Correction asks for confirmation first and only then opens AddCommentActivity, whose
        // title must read 纠错.
        detail.findViewById(R.id.timeline_base_detail_correction).performClick();
        Harness.confirm();
        AddCommentActivity correct = Harness.next(detail, AddCommentActivity.class);
        assertEquals("纠错", correct.getTitleText().getText().toString());
        // Submitting with the field empty must be refused with a prompt toast, so the screen stays
        // open until text is entered.
        correct.getRightButton().performClick();
        assertEquals("请输入你发现的错误内容", ShadowToast.getTextOfLatestToast());
        ((EditText) correct.findViewById(R.id.content_eidt)).setText("签售会在深圳");
        correct.getRightButton().performClick();
        // The activity finishing is the sign that the submission has come back; the success toast
        // is read only after that.
        Harness.await("sent", correct::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // the share carries the short link of the item's page
        assertTrue(((String) ReflectionHelpers.getField(detail, "mShareLink")).startsWith("http://t.app.example/s/"));
        // After a short pass, the latest toast must report the share as done.
        detail.findViewById(R.id.timeline_base_detail_share).performClick();
        Harness.pass(100);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The condition passes time on each check until the container's current local activity is
        // the comment side.
        detail.findViewById(R.id.timeline_base_detail_comment).performClick();
        Harness.await("the comment side", () -> {
            Harness.pass(100);
            return container.getLocalActivityManager().getCurrentActivity() instanceof BaseDeatilCommentActivity;
        });
        BaseDeatilCommentActivity comments = (BaseDeatilCommentActivity) container.getLocalActivityManager().getCurrentActivity();
        // A comment for type 5, id 5 is posted straight through the API, so the comment list has a
        // known entry to show.
        call("time/comment", new JSONObject().put("renrodexId", 1).put("concertId", 5).put("type", 5).put("content", "签售会见"));
        // The add button starts the add screen for a result. Its extras turn the container's type
        // 5 into timeLineType 1 and carry the item id as sourceid. The await then expects the
        // API-posted comment to show even after RESULT_CANCELED.
        comments.findViewById(R.id.timeline_add_comment).performClick();
        Intent add = shadowOf(comments).peekNextStartedActivityForResult().intent;
        assertEquals(1, add.getIntExtra("timeLineType", 0));
        assertEquals(5L, add.getLongExtra("sourceid", 0));
        shadowOf(comments).receiveResult(add, Activity.RESULT_CANCELED, null);
        Harness.pass(600);
        Harness.await("the comments", () -> rows(list(comments), R.id.content_text).contains("|签售会见 |"));
        // Back on the comment side must flip the container to its detail side again.
        comments.findViewById(R.id.timeline_comment_back).performClick();
        Harness.await("the detail side", () -> {
            Harness.pass(100);
            return container.getLocalActivityManager().getCurrentActivity() instanceof BaseDetailActivity;
        });
    }

    @Test
    public void concertTakesLikeGoneShareAndOpensItsComments() throws Exception {
        Harness.signUp("演唱会");
        // a concert that fails to load takes no taps on its cover
        ConcertActivity missing = Harness.open(ConcertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConcertActivity.class).putExtra("concert_id", 999L));
        missing.findViewById(R.id.cover_layout).findViewById(R.id.like_button).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        // Concert 1 loads, and its rows carry title, time, address and content.
        final ConcertActivity concert = Harness.open(ConcertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConcertActivity.class).putExtra("concert_id", 1L));
        Harness.await("the concert", () -> list(concert).getAdapter().getCount() > 2);
        assertEquals("|跨年演唱会 时间：2015-12-31 地点：北京 |||星河跨年演唱会。 ||",
                rows(list(concert), R.id.title_text, R.id.time_text, R.id.address_text, R.id.content_text));
        View cover = concert.findViewById(R.id.cover_layout);
        cover.findViewById(R.id.like_button).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The location button marks the concert as gone and its icon switches at once. The server
        // state is then awaited with both ynCollect and ynGone read from one concert detail call.
        cover.findViewById(R.id.location_button).performClick();
        assertEquals(R.drawable.mt_icon_location_s, icon(cover.findViewById(R.id.location_button)));
        Harness.await("liked and gone", () -> {
            JSONObject c = call("concert/concertDetail", new JSONObject().put("concertId", 1)).getJSONObject("data");
            return c.getInt("ynCollect") == 1 && c.getInt("ynGone") == 1;
        });
        // A second tap on the location button is expected to leave the toast 我去过 as the latest
        // toast.
        cover.findViewById(R.id.location_button).performClick();
        assertEquals("我去过", ShadowToast.getTextOfLatestToast());
        cover.findViewById(R.id.share_button).performClick();
        Harness.pass(100);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Comments open as MemorialDayCommentActivity with type 1 and the concert id 1 as typeId.
        cover.findViewById(R.id.comment_button).performClick();
        Intent comments = Harness.started(concert, MemorialDayCommentActivity.class);
        assertEquals(1, comments.getIntExtra("type", 0));
        assertEquals(1L, comments.getLongExtra("typeId", 0));
    }

    /**
     * The wish is the bottom bar's location button. The first wish opens a dialog titled 祝福成功,
     * whose message must read 已有N人送上祝福 for any count N. It also sets ynBless for memory 9 on the
     * server.
     */
    @Test
    public void anniversaryTakesOneWishPerUserAndALike() throws Exception {
        Harness.signUp("纪念日");
        final MemorialDayDetailActivity day = Harness.open(MemorialDayDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemorialDayDetailActivity.class).putExtra("typeId", 9L));
        Harness.await("the day", () -> list(day).getAdapter().getCount() > 2);
        assertEquals("2016-03-03", day.getTitleText().getText().toString());
        assertTrue(rows(list(day), R.id.title_text, R.id.content_text).contains("|出道十周年 ||出道十周年纪念日。 |"));
        View bar = day.findViewById(R.id.layout_bottom_tabbar);
        bar.findViewById(R.id.location_button).performClick();
        Harness.await("the wish", () -> dialogText(R.id.dialog_title).equals("祝福成功"));
        // The message itself is the assertion's text, so a mismatch reports what the dialog
        // actually showed.
        assertTrue(dialogText(R.id.dialog_message), dialogText(R.id.dialog_message).matches("已有\\d+人送上祝福"));
        assertEquals(R.drawable.timeline_wished_icon, icon(bar.findViewById(R.id.location_button)));
        assertEquals(1, call("time/getTimeMemory", new JSONObject().put("memoryId", 9)).getJSONObject("data").getInt("ynBless"));
        // A second wish by the same user must bring up the already-wished dialog instead of a new
        // wish.
        bar.findViewById(R.id.location_button).performClick();
        Harness.await("the second wish", () -> dialogText(R.id.dialog_title).equals("您已经送过祝福了"));
        bar.findViewById(R.id.like_button).performClick();
        Harness.toast("收藏成功");
        assertEquals(1, call("time/getTimeMemory", new JSONObject().put("memoryId", 9)).getJSONObject("data").getInt("isCollect"));
        bar.findViewById(R.id.comment_button).performClick();
        Intent comments = Harness.started(day, MemorialDayCommentActivity.class);
        assertEquals(9, comments.getIntExtra("type", 0));
    }

    @Test
    public void musicAlbumIsMarkedBoughtOnceAndLiked() throws Exception {
        Harness.signUp("音乐");
        // The buy count is read from the server first, so the expected count does not rest on what
        // earlier tests or runs left behind.
        final int before = call("music/getAlbum", new JSONObject().put("renrodexId", 1).put("albumId", 7)).getJSONObject("data").getInt("buyCount");
        final MusicActivity music = Harness.open(MusicActivity.class, new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("album_id", 7L).putExtra("title", "专辑《远方》"));
        Harness.await("the album", () -> list(music).getAdapter().getCount() > 3);
        assertEquals("专辑《远方》", music.getTitleText().getText().toString());
        assertEquals("||共2首  " + before + "人买过 |1. 远方 |2. 星光 ||", rows(list(music), R.id.count_text, R.id.buy_text, R.id.name_text));
        // The header is built straight from the adapter at position 1, so its buttons can be
        // tapped without depending on the list's layout.
        View header = list(music).getAdapter().getView(1, null, list(music));
        header.findViewById(R.id.location_button).performClick();
        assertEquals("我去过", ShadowToast.getTextOfLatestToast());
        // Tapping the location button twice must raise the buy count only once, from before to
        // before + 1. The row text shows this here, and the server check below shows it too.
        header.findViewById(R.id.location_button).performClick();
        assertTrue(rows(list(music), R.id.buy_text).contains(" " + (before + 1) + "人买过"));
        header.findViewById(R.id.like_button).performClick();
        Harness.await("bought and liked", () -> {
            JSONObject album = call("music/getAlbum", new JSONObject().put("renrodexId", 1).put("albumId", 7)).getJSONObject("data");
            return album.getInt("isBuy") == 1 && album.getInt("buyCount") == before + 1 && album.getInt("isCollect") == 1;
        });
        header.findViewById(R.id.share_button).performClick();
        Harness.pass(100);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timelineCommentsAreAddedRepliedToAndDeleted() throws Exception {
        // The first user posts a comment on item 7 through the API, and its id and nick are kept.
        // Once the second user signs up, that comment belongs to someone else and offers a reply,
        // while comments added below belong to the current user.
        Harness.signUp("评论甲");
        long first = call("time/comment", new JSONObject().put("renrodexId", 1).put("concertId", 7).put("type", 7)
                .put("content", "这张专辑真好听")).getLong("commentId");
        String other = call("time/findCommentList", new JSONObject().put("concertId", 7).put("type", 7)).getJSONArray("data")
                .getJSONObject(0).getString("user_nick");
        Harness.signUp("评论乙");
        final MemorialDayCommentActivity page = Harness.open(MemorialDayCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemorialDayCommentActivity.class).putExtra("type", 7).putExtra("typeId", 7L));
        Harness.await("the comments", () -> list(page).getAdapter().getCount() > 2);
        page.findViewById(R.id.timeline_add_comment_button).performClick();
        AddCommentActivity add = Harness.next(page, AddCommentActivity.class);
        add.getRightButton().performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.content_eidt)).setText("循环了一整天");
        add.getRightButton().performClick();
        Harness.await("commented", add::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The page gets the finished add screen's own result code, as it would on return, before
        // its list is expected to show the new comment first.
        shadowOf(page).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        Harness.await("my comment", () -> rows(list(page), R.id.content_text).startsWith("|循环了一整天 |"));

        // the other user's comment offers a reply, mine a delete
        View theirs = list(page).getAdapter().getView(2, null, list(page));
        assertEquals("这张专辑真好听", ((TextView) theirs.findViewById(R.id.content_text)).getText().toString());
        theirs.findViewById(R.id.comment_text).performClick();
        AddCommentActivity reply = Harness.next(page, AddCommentActivity.class);
        // The reply screen carries, as quoteCommentId, the id that the first user's post returned.
        assertEquals(first, reply.getIntent().getLongExtra("quoteCommentId", 0));
        ((EditText) reply.findViewById(R.id.content_eidt)).setText("同感");
        reply.getRightButton().performClick();
        Harness.await("replied", reply::isFinishing);
        shadowOf(page).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), null);
        // A reply is listed as 回复, then the quoted user's nick, a colon and its text, and it is
        // now the newest row.
        Harness.await("the reply", () -> rows(list(page), R.id.content_text).startsWith("|回复" + other + ":同感 |"));

        // After the reply, position 1 holds the reply itself, the current user's newest comment.
        // Deleting it leaves 循环了一整天 first again, and the server keeps two comments: the first
        // user's and the current user's.
        View mine = list(page).getAdapter().getView(1, null, list(page));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_text).getVisibility());
        mine.findViewById(R.id.delete_text).performClick();
        Harness.confirm();
        Harness.await("deleted", () -> rows(list(page), R.id.content_text).startsWith("|循环了一整天 |"));
        assertEquals(2, call("time/findCommentList", new JSONObject().put("concertId", 7).put("type", 7)).getJSONArray("data").length());
    }
}
