/*
 * Robolectric tests that drive the star's timeline, its search and the user's diaries through the
 * real activities, and check what they show against data read back from the backend with call().
 * Each test signs up first, because call() sends the login key the app holds after sign-in. rows()
 * renders a list's adapter to one string so whole screens can be compared at once. Helpers open
 * the timeline either from the star home or by its "type" extra. Where the app would start a child
 * activity, the test takes the started intent and opens or answers it itself.
 */
package cn.renrodex;

import static cn.renrodex.Harness.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.renrodex.activity.BaseDetailActivity;
import cn.renrodex.activity.BaseDetailContainerActivity;
import cn.renrodex.activity.ConcertActivity;
import cn.renrodex.activity.CreateTLRcordActivity;
import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.MemorialDayDetailActivity;
import cn.renrodex.activity.MusicActivity;
import cn.renrodex.activity.TLRecordDetailActivity;
import cn.renrodex.activity.TLSearchActivity;
import cn.renrodex.activity.TimeLineActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.TimeUtils;

/** The time machine of a star: its timeline, search and diaries. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Base of every backend call; call() appends the method path, such as "time/getTimeList", to
     * it.
     */
    private static final String API = "https://api.ticket.example/mt/";

    /**
     * Adds the current login key to the given body, changing that object, so it only works after a
     * sign-in has set mLoginKey.
     */
    static JSONObject call(String path, JSONObject body) throws Exception {
        return Harness.api(API + path, body.put("loginKey", MTApplication.getInstance().mLoginKey));
    }

    /** The texts of a list's rows as the list draws them. */
    static String rows(ListView list, int... ids) {
        // Row 0 of these lists is a header with none of the asked views, so results start with
        // "|", and a row whose views are all hidden adds a bare "|".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view per row (null convertView), so state changed since the last draw, such
            // as a row's icon, shows up.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) {
                View v = row.findViewById(id);
                // Gone or invisible views are skipped, so an absent address adds nothing rather
                // than an empty field.
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                    sb.append(((TextView) v).getText()).append(' ');
                }
            }
            sb.append('|');
        }
        return sb.toString();
    }

    /** The star's timeline as the star home opens it. */
    private static TimeLineActivity timeline() throws Exception {
        // Signs-in state comes from the caller: the main activity opens on the current user.
        MainActivity main = Harness.main();
        Harness.tab(main).getView().findViewById(R.id.time_line_enter).performClick();
        final TimeLineActivity tl = Harness.next(main, TimeLineActivity.class);
        // A count of 1 is the header row alone, so more than 1 means the first page has arrived.
        Harness.await("the timeline", () -> list(tl).getAdapter().getCount() > 1);
        return tl;
    }

    private static JSONObject timeItem(long id) throws Exception {
        // Reads up to 50 type-0 items of star 1 and scans them for the timeId; an item beyond the
        // first 50 is reported as absent.
        JSONArray items = call("time/getTimeList", new JSONObject().put("renrodexId", 1).put("pageSize", 50).put("type", 0))
                .getJSONObject("data").getJSONArray("dynamic");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("timeId") == id) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("no time item " + id);
    }

    /** Lets the container activity start its children under Robolectric (the host has no SDK sandbox). */
    static BaseDetailContainerActivity container(Intent intent) {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // The static field is not restored afterwards, so later code in the same class loader also
        // sees these flags.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        return Harness.open(BaseDetailContainerActivity.class, intent);
    }

    /** The drawable resource an image view shows. */
    static int icon(View image) {
        // Throws ClassCastException if the view is not an ImageView; the value is the resource id
        // the shadow drawable was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void timelineIsSectionedByYearAndMarksWhatTheUserDid() throws Exception {
        // Signing up must come first, since both the screens and call() need the login key.
        Harness.signUp("tl");
        TimeLineActivity tl = timeline();
        ListView list = list(tl);
        assertEquals("|2030 |06-18 演唱会 巡回演唱会上海站  上海 |2016 |05-10 音乐 专辑《远方》  |04-20 打歌 打歌《星光》  |"
                + "03-03 纪念日 出道十周年  |01-15 其他 公益活动  成都 |2015 |12-31 演唱会 跨年演唱会 icon 北京 |"
                + "11-01 杂志/CF 音乐杂志十一月刊  |10-05 活动 签售会  广州 |09-12 综艺 综艺《歌声》 icon |08-01 影视 电影《夏至》  |",
                rows(list, R.id.timeline_year, R.id.timeline_date, R.id.timeline_type, R.id.timeline_content, R.id.timeline_address));
        // Position 13 is the film row "08-01 影视 电影《夏至》" (0 header, 1 "2030", 2 concert, 3 "2016",
        // 4 to 7 the 2016 items, 8 "2015", 9 to 13 the 2015 items); its dot starts white.
        assertEquals(R.drawable.timeline_date_dot_white, icon(list.getAdapter().getView(13, null, list).findViewById(R.id.timeline_icon)));
        // rows open their page by type: the concert, the album, the anniversary (list positions count the list's header)
        Class<?>[] pages = {ConcertActivity.class, MusicActivity.class, MemorialDayDetailActivity.class};
        String[] keys = {"concert_id", "album_id", "typeId"};
        long[] ids = {2, 7, 9};
        for (int i = 0; i < 3; i++) {
            // Positions 2, 4 and 6 are the concert, the album and the anniversary rows in the
            // trace above; year rows sit between them.
            list.performItemClick(null, 2 + 2 * i, 0);
            // A default of 0 makes a missing or wrongly named extra fail the comparison.
            assertEquals(ids[i], Harness.started(tl, pages[i]).getLongExtra(keys[i], 0));
        }
        list.performItemClick(null, 13, 0);
        // The film row starts the container activity, which is created here from the captured
        // intent.
        final BaseDetailContainerActivity container = container(shadowOf(tl).getNextStartedActivity());
        // The detail page is the container's current child activity, not the container itself.
        final BaseDetailActivity detail = (BaseDetailActivity) container.getLocalActivityManager().getCurrentActivity();
        Harness.pass(600);
        Harness.await("the film", () -> list(detail).getAdapter().getCount() > 2);
        // Empty first and last segments are rows with no title or content view.
        assertEquals("|电影《夏至》 ||星河首次出演电影。 ||", rows(list(detail), R.id.title_text, R.id.content_text));
        detail.findViewById(R.id.timeline_base_detail_share).performClick();
        Harness.pass(100);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Redrawing row 13 after sharing shows the dot turned yellow, marking an item the user
        // acted on.
        assertEquals(R.drawable.timeline_date_dot_yellow, icon(list.getAdapter().getView(13, null, list).findViewById(R.id.timeline_icon)));
        // The server keeps the mark too: time item 3 reports isOperation 1 once the share is
        // logged.
        Harness.await("the operation logged", () -> timeItem(3).getInt("isOperation") == 1);
    }

    /** The timeline of a type as the app starts it (-1 the time machine, -2 my diaries, n a category). */
    private static TimeLineActivity timeline(int type) throws Exception {
        // Opens the screen by its action with the type extra, bypassing the star home.
        final TimeLineActivity tl = Harness.open(TimeLineActivity.class, new Intent("cn.renrodex.activity.TimeLineActivity").putExtra("type", type));
        Harness.await("the timeline", () -> list(tl).getAdapter().getCount() > 1);
        return tl;
    }

    private static long diary(String content) throws Exception {
        // Creates an unshared diary (isShared 0) on the server and returns its id, so tests can
        // seed diaries before a screen loads.
        return call("diary/addDiary", new JSONObject().put("renrodexId", 1).put("content", content).put("isShared", 0)).getLong("diaryId");
    }

    @Test
    public void searchFindsItemsAndOwnDiariesAndOpensCategories() throws Exception {
        Harness.signUp("搜索");
        // The diary must exist before the search runs, since the keyword search below is expected
        // to find it.
        long diaryId = diary("今天又听了演唱会录音");
        TimeLineActivity tl = timeline(-1);
        tl.getRightButton().performClick();
        final TLSearchActivity search = Harness.next(tl, TLSearchActivity.class);
        search.findViewById(R.id.search_type_music).performClick();
        TimeLineActivity music = Harness.next(search, TimeLineActivity.class);
        Harness.await("music", () -> list(music).getAdapter().getCount() > 1);
        assertEquals("|2016 |05-10 音乐 专辑《远方》  |", rows(list(music), R.id.timeline_year, R.id.timeline_date, R.id.timeline_type, R.id.timeline_content));
        // A category timeline hides the add button that the time machine (-1) shows.
        assertEquals(View.GONE, music.findViewById(R.id.timeline_add_button).getVisibility());

        EditText key = (EditText) search.findViewById(R.id.timeline_search_content);
        key.performClick();
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要查询的关键字", ShadowToast.getTextOfLatestToast());
        key.setText("没有这回事");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.toast("未检索到您要的内容");
        key.setText("演唱会");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.await("results", () -> list(search).getAdapter().getCount() > 2);
        // Results are newest first and mix timeline items with the user's own diary; the last
        // empty segment is a row without these views.
        assertEquals("|巡回演唱会上海站 演唱会 |今天又听了演唱会录音 演唱会 |跨年演唱会 演唱会 ||",
                rows(list(search), R.id.timeline_search_result_tiem, R.id.timeline_search_key));
        // Position 2 is the diary result, which opens the record detail with its diaryId; position
        // 3, the New Year concert, carries concert_id 1.
        list(search).performItemClick(null, 2, 0);
        Intent record = shadowOf(search).getNextStartedActivity();
        assertEquals(diaryId, record.getLongExtra("diaryId", 0));
        // The captured intent is opened by hand, as Robolectric does not start it.
        final TLRecordDetailActivity detail = Harness.open(TLRecordDetailActivity.class, record);
        Harness.await("the diary", () -> "今天又听了演唱会录音".equals(((TextView) detail.findViewById(R.id.detail_title)).getText().toString()));
        list(search).performItemClick(null, 3, 0);
        assertEquals(1L, shadowOf(search).getNextStartedActivity().getLongExtra("concert_id", 0));
        // a new search after a load-more starts again from the newest
        Harness.pullUp(search.findViewById(R.id.pull_refresh_list), 300, 0);
        Harness.toast("没有更多内容");
        key.setText("巡回");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the new result may be left, showing the page offset from the load-more was reset
        // rather than carried into the new search.
        Harness.await("the new search", () -> rows(list(search), R.id.timeline_search_result_tiem, R.id.timeline_search_key).equals("|巡回演唱会上海站 巡回 ||"));
    }

    @Test
    public void diaryWithAPhotoIsSharedAsTopicAndListedInMyDiaries() throws Exception {
        Harness.signUp("日记");
        TimeLineActivity tl = timeline(-1);
        tl.findViewById(R.id.timeline_add_button).performClick();
        CreateTLRcordActivity create = Harness.next(tl, CreateTLRcordActivity.class);
        create.getRightButton().performClick();
        assertEquals("请输入创建内容", ShadowToast.getTextOfLatestToast());
        // The nanoTime suffix makes the text unique, so the later lookups cannot match a diary
        // from an earlier run.
        String text = "第一次去看演唱会 " + System.nanoTime();
        ((EditText) create.findViewById(R.id.timeline_add_content)).setText(text);
        ToggleButton sync = (ToggleButton) create.findViewById(R.id.timeline_sync_to_topic_button);
        sync.performClick();
        sync.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        assertTrue(sync.isChecked());

        // Image slot tag 0 is the first, empty slot; tag 1 becomes visible only after a photo
        // fills it.
        create.findViewById(R.id.timeline_add_image_container).findViewWithTag(0).performClick();
        Harness.pass(100);
        ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("select")).getView().findViewWithTag("photo").performClick();
        Harness.pass(100);
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // ImageIO.write cannot create missing directories, so the camera's target folder is made
        // first.
        photo.getParentFile().mkdirs();
        // A real 640x480 PNG at the camera's output path stands where the camera would have saved
        // one.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, create.findViewById(R.id.timeline_add_image_container).findViewWithTag(1).getVisibility());
        create.getRightButton().performClick();
        Harness.await("sent", create::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The create screen's result is handed to the timeline, as the framework would on return,
        // so the timeline reloads.
        shadowOf(tl).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), null);
        Harness.await("the diary in the timeline", () -> rows(list(tl), R.id.timeline_content).contains(text));
        // The newest diary comes first in the list, so index 0 is the one just sent.
        JSONObject mine = call("diary/queryDiaryList", new JSONObject().put("renrodexId", 1)).getJSONObject("data").getJSONArray("dynamic").getJSONObject(0);
        JSONObject stored = call("diary/queryDiary", new JSONObject().put("diaryId", mine.getLong("diaryId"))).getJSONObject("data");
        assertEquals(text, stored.getString("content"));
        assertEquals(1, stored.getJSONArray("images").length());
        JSONObject topic = call("filter/queryTopics", new JSONObject().put("renrodexId", 1)).getJSONArray("data").getJSONObject(0);
        assertEquals(text, topic.getString("content"));
        // "My diaries" (-2) shows a year row from the diary's dynamicTime, then the diary's text.
        assertEquals("|" + TimeUtils.getYear(mine.getString("dynamicTime")) + " |" + text + "  |",
                rows(list(timeline(-2)), R.id.timeline_year, R.id.timeline_content));
    }

    /** The diary of a row of "my diaries", as the row opens it. */
    private static TLRecordDetailActivity record(TimeLineActivity mine, int position, final String text) throws Exception {
        list(mine).performItemClick(null, position, 0);
        final TLRecordDetailActivity detail = Harness.next(mine, TLRecordDetailActivity.class);
        Harness.await("the diary", () -> text.equals(((TextView) detail.findViewById(R.id.detail_title)).getText().toString()));
        return detail;
    }

    @Test
    public void diaryDetailShowsItAndDeletesIt() throws Exception {
        Harness.signUp("删日记");
        long gone = diary("别处删掉的一条");
        diary("要删掉的一条");
        final TimeLineActivity mine = timeline(-2);
        // Diaries list newest first: 0 header, 1 year, 2 "要删掉的一条", 3 "别处删掉的一条" (created first).
        TLRecordDetailActivity detail = record(mine, 3, "别处删掉的一条");
        // Deleting it on the server first makes the app's own delete fail, which must show the
        // retry toast.
        call("diary/delDiary", new JSONObject().put("sinceId", gone));
        detail.getRightButton().performClick();
        Harness.confirm();
        Harness.toast("删除失败，请重试");

        detail = record(mine, 2, "要删掉的一条");
        detail.getRightButton().performClick();
        Harness.confirm();
        Harness.await("deleted", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("diary/queryDiaryList", new JSONObject().put("renrodexId", 1)).getJSONObject("data").getJSONArray("dynamic").length());
        shadowOf(mine).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        // A count of 1 is the header alone, once the returned result makes the list reload.
        Harness.await("the list emptied", () -> list(mine).getAdapter().getCount() == 1);
    }
}
