/*
 * Drives the app's profile screens under Robolectric against a test API. Each test signs up a
 * user, prepares data through direct API calls, opens a screen, taps its views and then waits
 * until the screen or the server shows the expected result. Helpers find on-screen rows and
 * fragments, open My page and the edit screen, answer the gallery and crop requests with a
 * generated image, and read the signed-in member back from the server. Other members come from
 * member(), whose array holds the member id at index 1 and the nickname shown in lists at index 2,
 * and as() calls the API in their name.
 */
package cn.renrodex;

import static cn.renrodex.Harness.as;
import static cn.renrodex.Harness.call;
import static cn.renrodex.Harness.list;
import static cn.renrodex.Harness.member;
import static cn.renrodex.Harness.rows;
import static cn.renrodex.Harness.shows;
import static cn.renrodex.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import cn.renrodex.activity.CollectsActivity;
import cn.renrodex.activity.ConcertsActivity;
import cn.renrodex.activity.EditActivity;
import cn.renrodex.activity.FollowActivity;
import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.MemberActivity;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.PrivateActivity;
import cn.renrodex.activity.SubListActivity;
import cn.renrodex.activity.TaActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.fragment.MyCollectFragment;
import cn.renrodex.fragment.MyFragment;
import cn.renrodex.fragment.MyTopicFragment;

/** My page, edit profile, follows and fans, another member's page, member card, collections, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Prefix for the full endpoint URLs passed to as(), while call() takes only the path after it,
     * as in "topic/addTopic".
     */
    private static final String API = "https://api.example/mt/";

    /** Tab 4 of the main screen, opened as login opens the main screen and a user taps the tab. */
    private static MainActivity myTab() throws Exception {
        // Opens the main screen with the My tab selected; the assertion fails at once if the tab
        // shows any fragment other than MyFragment.
        MainActivity main = Harness.main(R.id.my_radio);
        assertTrue(Harness.tab(main) instanceof MyFragment);
        return main;
    }

    /** The row on screen that shows the text. */
    private static View row(ListView list, String text) {
        // Only rows currently laid out are searched (getChildCount), so a row scrolled off screen
        // is not found; the first matching row wins, and the error lists every shown row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + rows(list));
    }

    /** The fragment of the given class among the screen's fragments. */
    private static <T> T fragment(FragmentActivity a, Class<T> type) {
        // isInstance is false for null, so empty slots the fragment manager may hold are skipped;
        // the first fragment of the requested type is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void myPageShowsMyPostsDeletesOneAndListsMyCollects() throws Exception {
        // Two posts plus one collected news item and one collected image set give known counts:
        // two posts and two collects.
        String phone = Harness.signUp("mine");
        call("topic/addTopic", new JSONObject().put("renrodexId", 1).put("title", "first post").put("content", "hello"));
        // The second post's id is kept so the server can be asked for it after the post is
        // deleted.
        final long second = call("topic/addTopic", new JSONObject().put("renrodexId", 1).put("title", "second post")
                .put("content", "again")).getLong("topicId");
        call("collect/collectForAll", new JSONObject().put("torcType", 3).put("sourceId", 1).put("type", 1));
        call("album/collectImages", new JSONObject().put("ids", "101").put("tap", 1));
        MainActivity main = myTab();
        View my = Harness.tab(main).getView();
        final View header = my.findViewById(R.id.image);
        final ListView posts = list(fragment(main, MyTopicFragment.class).getView());
        // Posts load asynchronously, so the test waits for the newer post before reading the names
        // and counts.
        Harness.await("my posts", () -> rows(posts).contains("second post"));
        // The expected nickname is the sign-up prefix plus the phone from index 7 on, which is the
        // last four digits of an eleven-digit number.
        assertEquals("mine" + phone.substring(7), text(header, R.id.name_text));
        assertEquals("0", text(header, R.id.follow_text));
        String shown = rows(posts);
        assertTrue(shown, shown.contains("全部帖子 ( 2 )") && shown.contains("first post"));
        // The delete button sits inside the row, so the row is found by its title first; nothing
        // changes until the confirm dialog is accepted.
        row(posts, "second post").findViewById(R.id.delete_text).performClick();
        Harness.confirm();
        Harness.await("the post deleted", () -> !rows(posts).contains("second post"));
        assertTrue(rows(posts).contains("全部帖子 ( 1 )"));
        // Once the post is deleted, the server answers code 214 when asked for that topic.
        assertEquals(214, call("topic/getTopic", new JSONObject().put("topicId", second)).getInt("code"));
        // the second tab lists what I collected
        ((ViewGroup) ((ViewGroup) my.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The sliding tab strip's first child holds the tab views, and its second child is the
        // collects tab clicked above.
        final ListView collects = list(fragment(main, MyCollectFragment.class).getView());
        Harness.await("my collects", () -> rows(collects).contains("我的收藏 ( 2 )"));
        shown = rows(collects);
        assertTrue(shown, shown.contains("星河新专辑今日上线") && shown.contains("十首新歌全部公开") && shown.contains(main.getString(R.string.mt_fav_image_title)));
        // Position 4 is expected to be the collected news item; tapping it opens NewsActivity with
        // that news id, 1.
        collects.performItemClick(null, 4, 0);
        assertEquals(1, Harness.next(main, NewsActivity.class).getIntent().getLongExtra("id", 0));
    }

    private static View header(MainActivity main) throws Exception {
        // The header view is looked up inside My tab's fragment view, by its image id.
        final View header = Harness.tab(main).getView().findViewById(R.id.image);
        // Waits until the header shows a nickname, so the member has loaded before any header view
        // is read or tapped.
        Harness.await("my header", () -> text(header, R.id.name_text).length() > 0);
        return header;
    }

    /** Edit profile as a tap on my avatar opens it. */
    private static EditActivity editScreen(MainActivity main) throws Exception {
        header(main).findViewById(R.id.header_icon).performClick();
        return Harness.next(main, EditActivity.class);
    }

    /** The shown dialog fragment's view. */
    private static View dialog(FragmentActivity a, String tag) {
        // Lets queued work run first, because a dialog fragment shown under a tag is attached only
        // after its transaction executes; an absent tag makes findFragmentByTag return null and
        // getView throw.
        Harness.pass(10);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A tap on the wheel's row that lies the given number of rows below its middle one. */
    private static void tap(View dialog, int wheel, int rowsBelow) {
        View w = dialog.findViewById(wheel);
        // Treats the wheel's height as five equal rows and aims at the middle of the target row.
        // For a height of 500 with rowsBelow -1, y = 1.5 * 100 = 150, the centre of the second
        // row; rowsBelow 2 gives 450, the bottom row.
        float y = (2.5f + rowsBelow) * w.getHeight() / 5;
        // A down and an up at the same point make a tap; x stays fixed at 10 pixels from the left
        // edge.
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Answers the picture screens the app started: the gallery with the file, the crop with the file's pixels. */
    private static void pick(EditActivity edit, File image) {
        ShadowActivity shadow = shadowOf(edit);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The uri only has to be distinct per file name. The cursor registered for it returns the
        // file's path in the DATA column, so a query on that uri leads back to the file.
        Uri uri = Uri.parse("content://media/external/images/media/" + image.getName().hashCode());
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{image.getPath()}});
        shadowOf(edit.getContentResolver()).setCursor(uri, row);
        // Returning the uri as the gallery result makes the app start the crop screen next, and
        // the following assertion checks for it.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request's data points at the picked file. Its pixels are scaled to the outputX
        // and outputY extras the app asked for and handed back in the data extra, the way a crop
        // screen replies.
        Bitmap picked = BitmapFactory.decodeFile(crop.intent.getData().getPath());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createScaledBitmap(picked, crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true)));
    }

    private static File image() throws Exception {
        // A solid red 64 by 48 PNG in a new temp file, so each pick gets its own file name and
        // uri.
        File f = File.createTempFile("picked", ".png");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static JSONObject me() throws Exception {
        // The signed-in member as the server holds it. It is read again on every call, so the
        // awaits below see updates.
        return call("user/queryMember", new JSONObject()).getJSONObject("data");
    }

    /** Edit profile from my page's avatar: every field through its dialog, the avatar and the cover. */
    @Test
    public void editProfileSavesEachFieldAndTheNameFollowsOnMyPage() throws Exception {
        String phone = Harness.signUp("edit");
        MainActivity main = myTab();
        final View header = header(main);
        final EditActivity edit = editScreen(main);
        final ListView list = (ListView) edit.findViewById(R.id.list);
        String newName = "改名" + phone.substring(7);
        // Edit list positions: 0 avatar, 1 nickname, 2 sex, 3 birthday, 4 region, 5 sign, 6 cover;
        // each opens the dialog whose tag the next line uses.
        list.performItemClick(null, 1, 0);
        View nick = dialog(edit, "nickname");
        ((EditText) nick.findViewById(R.id.edit)).setText(newName);
        nick.findViewById(R.id.confirm_button).performClick();
        // The new name must reach the server, then the edit list, and then the My page header,
        // which is still alive behind the edit screen.
        Harness.await("the new nickname", () -> me().getString("memberNickname").equals(newName));
        assertTrue(rows(list), rows(list).contains("昵称 " + newName));
        Harness.await("my page follows", () -> text(header, R.id.name_text).equals(newName));
        list.performItemClick(null, 2, 0);
        // The sex dialog's options are found by their tag; tag "1" is saved as sex 1 and listed as
        // 男.
        dialog(edit, "sex").findViewWithTag("1").performClick();
        Harness.await("the sex", () -> me().getInt("sex") == 1);
        list.performItemClick(null, 3, 0);
        View date = dialog(edit, "birthday");
        // Moves the first wheel one row up and the second wheel two rows down from their middle
        // rows; together these must yield the date 1989-3-1.
        tap(date, R.id.wheel1, -1);
        tap(date, R.id.wheel2, 2);
        date.findViewById(R.id.ok_button).performClick();
        Harness.await("the birthday", () -> me().getString("bry").equals("1989-3-1"));
        list.performItemClick(null, 4, 0);
        View area = dialog(edit, "region");
        // Three wheels for province, city and district, whose taps must land on 广东, 深圳市 and 南山区;
        // the server then stores all three.
        tap(area, R.id.wheel1, 2);
        tap(area, R.id.wheel2, 1);
        tap(area, R.id.wheel3, 1);
        area.findViewById(R.id.ok_button).performClick();
        Harness.await("the region", () -> me().getString("area").equals("南山区"));
        assertEquals("广东深圳市", me().getString("province") + me().getString("city"));
        list.performItemClick(null, 5, 0);
        View sign = dialog(edit, "sign");
        ((EditText) sign.findViewById(R.id.edit)).setText("每天听歌");
        sign.findViewById(R.id.confirm_button).performClick();
        Harness.await("the sign", () -> me().getString("intruduce").equals("每天听歌"));
        assertTrue(rows(list), rows(list).contains("男") && rows(list).contains("1989-3-1") && rows(list).contains("南山区"));
        // the avatar and the cover, each picked from the gallery and cropped
        String head = me().getString("memberHeadImg");
        list.performItemClick(null, 0, 0);
        dialog(edit, "photo").findViewWithTag("gallery").performClick();
        pick(edit, image());
        Harness.await("the avatar", () -> !me().getString("memberHeadImg").equals(head));
        // The uploaded avatar is read back from its URL and must be 200 pixels wide, although the
        // picked file is only 64.
        try (InputStream in = new URL(me().getString("memberHeadImg")).openStream()) {
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }
        // The cover change shows only as a toast, so the count taken before the tap tells a new
        // toast apart from older ones.
        final int toasts = ShadowToast.shownToastCount();
        list.performItemClick(null, 6, 0);
        dialog(edit, "background").findViewWithTag("gallery").performClick();
        pick(edit, image());
        Harness.await("the cover stored", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(edit.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortOrTakenNicknameIsRefused() throws Exception {
        // The first member's nickname becomes the taken one; the member signed in afterwards is
        // the one whose name is edited.
        String other = Harness.signUp("taken");
        String phone = Harness.signUp("keep");
        EditActivity edit = editScreen(myTab());
        ListView list = (ListView) edit.findViewById(R.id.list);
        list.performItemClick(null, 1, 0);
        View nick = dialog(edit, "nickname");
        ((EditText) nick.findViewById(R.id.edit)).setText("a");
        // A single character fails the local rule, and the toast appears without waiting for any
        // request.
        nick.findViewById(R.id.confirm_button).performClick();
        assertEquals("昵称为2-16位汉字、数字、字母", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.edit)).setText("taken" + other.substring(7));
        nick.findViewById(R.id.confirm_button).performClick();
        // The taken name brings a failure toast plus the 昵称已被使用 toast, and the server keeps the
        // old nickname.
        Harness.toast("修改失败");
        assertTrue(ShadowToast.showedToast("昵称已被使用"));
        assertEquals("keep" + phone.substring(7), me().getString("memberNickname"));
    }

    @Test
    public void fansAndFollowsListFollowBackAndUnfollow() throws Exception {
        String[] fan = member("fan");
        String phone = Harness.signUp("star");
        final long me = MTApplication.getInstance().mUserCode;
        // The fan follows me through the API (type 1), so my fans count becomes 1 while my follows
        // count stays 0.
        as(fan, API + "user/favor", new JSONObject().put("memberId", me).put("type", 1));
        MainActivity main = myTab();
        View header = header(main);
        // header(main) is looked up again on each poll, so the wait covers both the header loading
        // and its counts refreshing.
        Harness.await("my counts", () -> text(header(main), R.id.favorite_text).equals("1"));
        assertEquals("0", text(header, R.id.follow_text));
        // favorite_button opens my fans and follow_button my follows, and both lead to
        // FollowActivity.
        header.findViewById(R.id.favorite_button).performClick();
        FollowActivity fans = Harness.next(main, FollowActivity.class);
        final ListView list = list(fans);
        Harness.await("my fans", () -> rows(list).contains(fan[2]));
        assertEquals(fans.getString(R.string.mt_favorite_title), text(fans.getWindow().getDecorView(), R.id.title_text));
        assertTrue(rows(list), rows(list).contains("关注 "));
        // follow back: now mutual, and the fan gets a notice
        row(list, fan[2]).findViewById(R.id.follow_button).performClick();
        Harness.await("following back", () -> rows(list).contains("互相关注"));
        // Following back must send the fan an attention message, and the newest one names me as
        // the sender.
        JSONObject notice = as(fan, API + "message/getAttentionMesList", new JSONObject().put("page", 1).put("pageSize", 10))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("star" + phone.substring(7), notice.getString("memberName"));
        // my follows list shows the fan; unfollowing asks first
        header.findViewById(R.id.follow_button).performClick();
        FollowActivity follows = Harness.next(main, FollowActivity.class);
        final ListView followed = list(follows);
        Harness.await("my follows", () -> rows(followed).contains(fan[2] + " "));
        row(followed, fan[2]).findViewById(R.id.follow_button).performClick();
        // Unfollowing asks for confirmation first. Afterwards the server may return no data array
        // at all for my follows, which the check below accepts as empty.
        Harness.confirm();
        Harness.await("unfollowed", () -> !rows(followed).contains("互相关注"));
        JSONArray left = call("user/getFavor", new JSONObject().put("memberId", me).put("page", 1).put("pageSize", 10)).optJSONArray("data");
        assertTrue(left == null || left.length() == 0);
        // a tap on the avatar opens that member's page
        row(followed, fan[2]).findViewById(R.id.header_icon).performClick();
        // The avatar tap passes the fan's id to TaActivity as the memberId extra.
        assertEquals(Long.parseLong(fan[1]), Harness.next(follows, TaActivity.class).getIntent().getLongExtra("memberId", 0));
    }

    /** Another member's page as an avatar tap opens it. */
    private static TaActivity taPage(String[] who) {
        // Only who[1] is read, so a caller may leave the first slot null.
        return Harness.open(TaActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaActivity.class)
                .putExtra("memberId", Long.parseLong(who[1])));
    }

    @Test
    public void anotherMembersPageFollowsUnfollowsAndLeadsOn() throws Exception {
        String[] her = member("her");
        // Her post's id is kept to check the topic screen opened from her page.
        final long post = as(her, API + "topic/addTopic", new JSONObject().put("renrodexId", 1).put("title", "her post").put("content", "hi"))
                .getLong("topicId");
        Harness.signUp("visitor");
        final TaActivity ta = taPage(her);
        final ListView list = list(ta);
        Harness.await("her page", () -> rows(list).contains("her post"));
        String shown = rows(list);
        assertTrue(shown, shown.contains(her[2]) && shown.contains("全部帖子 ( 1 )"));
        final TextView follow = (TextView) ta.findViewById(R.id.buttons_layout).findViewById(R.id.follow_text);
        // The follow label lives under buttons_layout, and its text keeps a trailing space: 关注
        // before following and 已关注 after.
        assertEquals("关注 ", follow.getText().toString());
        // The collections button is hidden on another member's page.
        assertEquals(View.GONE, list.findViewById(R.id.fav_button).getVisibility());
        ta.findViewById(R.id.followed_button).performClick();
        Harness.await("followed", () -> follow.getText().toString().equals("已关注 "));
        // Following raises her fans count on the server to 1 and the page shows 粉丝  1; unfollowing
        // needs a confirm and brings the count back to 0.
        assertEquals(1, as(her, API + "user/queryMember", new JSONObject()).getJSONObject("data").getInt("fans"));
        assertTrue(rows(list), rows(list).contains("粉丝  1"));
        ta.findViewById(R.id.followed_button).performClick();
        Harness.confirm();
        Harness.await("unfollowed", () -> follow.getText().toString().equals("关注 "));
        assertEquals(0, as(her, API + "user/queryMember", new JSONObject()).getJSONObject("data").getInt("fans"));
        ta.findViewById(R.id.private_button).performClick();
        assertEquals(Long.parseLong(her[1]), Harness.next(ta, PrivateActivity.class).getIntent().getLongExtra("memberId", 0));
        // The fans button in her header row opens FollowActivity for her id, under the fans title.
        row(list, her[2]).findViewById(R.id.favorite_button).performClick();
        FollowActivity fans = Harness.next(ta, FollowActivity.class);
        assertEquals(Long.parseLong(her[1]), fans.getIntent().getLongExtra("memberId", 0));
        assertEquals(fans.getString(R.string.mt_favorite_title), text(fans.getWindow().getDecorView(), R.id.title_text));
        // Position 3 is expected to be her post; tapping it opens TopicActivity with the post's
        // id.
        list.performItemClick(null, 3, 0);
        assertEquals(post, Harness.next(ta, TopicActivity.class).getIntent().getLongExtra("id", 0));
    }

    @Test
    public void memberCardShowsTheProfileFromTheirPage() throws Exception {
        String[] her = member("card");
        // Her profile is set through the API so the card's rows have known values.
        as(her, API + "user/updateMtcMember", new JSONObject().put("sex", 1).put("birthday", "1995-6-18")
                .put("province", "浙江").put("city", "杭州市").put("area", "西湖区").put("intruduce", "爱唱歌"));
        Harness.signUp("reader");
        TaActivity ta = taPage(her);
        final ListView list = list(ta);
        Harness.await("her page", () -> rows(list).contains(her[2]));
        row(list, her[2]).findViewById(R.id.header_icon).performClick();
        MemberActivity card = Harness.next(ta, MemberActivity.class);
        String shown = rows(list(card));
        // For the region the card lists only the district (西湖区), not the province or city.
        assertTrue(shown, shown.contains("|昵称 " + her[2] + " |性别 男 |生日 1995-6-18 |地区 西湖区 |签名 爱唱歌 |"));
    }

    @Test
    public void collectionsByKind() throws Exception {
        String[] poster = member("poster");
        long topic = as(poster, API + "topic/addTopic", new JSONObject().put("renrodexId", 1).put("title", "kept post").put("content", "x"))
                .getLong("topicId");
        Harness.signUp("keeper");
        // One collect of each kind: news through torcType 3, her post through torcType 4, two
        // images in a single call, and one video.
        call("collect/collectForAll", new JSONObject().put("torcType", 3).put("sourceId", 1).put("type", 1));
        call("collect/collectForAll", new JSONObject().put("torcType", 4).put("sourceId", topic).put("type", 1));
        call("album/collectImages", new JSONObject().put("ids", "101,102").put("tap", 1));
        call("video/collect", new JSONObject().put("videoId", 1).put("type", 1));
        // one's own member page (an avatar tap on one's own post opens it) leads to the collections
        String[] me = {MTApplication.getInstance().mLoginKey, String.valueOf(MTApplication.getInstance().mUserCode)};
        TaActivity own = taPage(me);
        final ListView ownList = list(own);
        // More than one adapter row means the page has loaded past its first row.
        Harness.await("my page", () -> ownList.getAdapter().getCount() > 1);
        ownList.findViewById(R.id.fav_button).performClick();
        CollectsActivity collects = Harness.next(own, CollectsActivity.class);
        final View tabs = collects.findViewById(R.id.tab_layout);
        final View page = collects.findViewById(R.id.fragment_container);
        assertEquals("新闻 帖子 图册 视频 ", shows(tabs));
        Harness.await("collected news", () -> shows(page).contains("星河新专辑今日上线"));
        ((ViewGroup) tabs).getChildAt(1).performClick();
        Harness.await("collected posts", () -> shows(page).contains("kept post"));
        ((ViewGroup) tabs).getChildAt(3).performClick();
        Harness.await("collected videos", () -> shows(page).contains("新歌MV首播"));
        ((ViewGroup) tabs).getChildAt(2).performClick();
        // Lets the image tab's fragment attach before its pull-to-refresh grid is looked up.
        Harness.pass(10);
        final GridView grid = (GridView) ((PullToRefreshAdapterViewBase<?>) page.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // Two entries, one for each id in the "101,102" collect.
        Harness.await("collected images", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 0);
        // Tapping the second image opens the photo viewer at index 1, with both images handed over
        // in the application's mImages.
        assertEquals(1, Harness.next(collects, PhotoActivity.class).getIntent().getIntExtra("index", -1));
        assertEquals(2, MTApplication.getInstance().mImages.images.size());
    }

    @Test
    public void subscriptionsListTheConcertsAndOpenOne() throws Exception {
        Harness.signUp("subs");
        // Subscribes through a full API URL, with the session's login key in the body.
        Harness.api("https://api.example/mt/concert/suscriptionNew", new JSONObject().put("loginKey", MTApplication.getInstance().mLoginKey)
                .put("concertId", 1).put("renrodexId", 1).put("type", 1));
        // The first slot is null because taPage reads only the id.
        TaActivity own = taPage(new String[] {null, String.valueOf(MTApplication.getInstance().mUserCode)});
        final ListView ownList = list(own);
        Harness.await("my page", () -> ownList.getAdapter().getCount() > 1);
        ownList.findViewById(R.id.sub_button).performClick();
        SubListActivity subs = Harness.next(own, SubListActivity.class);
        final ListView list = (ListView) ((PullToRefreshAdapterViewBase<?>) subs.findViewById(R.id.pull_refresh_view)).getRefreshableView();
        Harness.await("my subscriptions", () -> rows(list).contains("跨年演唱会"));
        assertTrue(rows(list), rows(list).contains("北京"));
        // Position 1 is expected to be the subscribed concert; tapping it opens ConcertsActivity
        // with renrodexId 1.
        list.performItemClick(null, 1, 0);
        final ConcertsActivity concert = Harness.next(subs, ConcertsActivity.class);
        assertEquals(1, concert.getIntent().getLongExtra("renrodexId", 0));
        Harness.await("the concert", () -> shows(concert.getWindow().getDecorView()).contains("跨年演唱会"));
    }
}
