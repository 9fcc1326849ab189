/*
 * Drives tag topic pages, topic posting, the photo viewer and album grids under Robolectric,
 * checking each user action against both the screen and the server state read back through call.
 * Pictures are written as real PNG files where a camera or gallery would leave them. Images the
 * server serves are fetched over HTTP, so stored files and size variants can be compared byte for
 * byte. Helpers find list rows by adapter position and viewer pages by the image they show,
 * because laid-out children do not line up with adapter positions.
 */
package cn.renrodex;

import static cn.renrodex.Harness.call;
import static cn.renrodex.Harness.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.renrodex.activity.AddTopicActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.PhotosListActivity;
import cn.renrodex.activity.TagListActivity;
import cn.renrodex.activity.TagTopicsActivity;
import cn.renrodex.api.album.model.Image;
import cn.renrodex.app.MTApplication;

/** Tag topic pages, posting a topic with photos, the photo viewer and album grids. */
@RunWith(RobolectricTestRunner.class)
public class TopicsAndPhotosTest {
    /**
     * Reads the whole HTTP response body into memory. It is used to compare served images with
     * each other and with a saved file.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The tag page as a topic's "#tag" opens it. */
    private static TagTopicsActivity tagPage(long tagId, String tagName) throws Exception {
        Intent intent = new Intent(MTApplication.getInstance(), TagTopicsActivity.class);
        intent.putExtra("tagId", tagId).putExtra("tagName", tagName);
        final TagTopicsActivity page = Harness.open(TagTopicsActivity.class, intent);
        // The right text, the join button, becoming visible is taken as the page having loaded.
        Harness.await("tag topics", () -> page.findViewById(R.id.right_text).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Row i (0 = first item of the adapter) as the list shows it. */
    private static View row(Activity a, int i) {
        Harness.pass(100);
        ListView list = Harness.list(a);
        // Adapter position i becomes a child index by adding the header count and subtracting the
        // first visible position. With one header and first visible position 0, item 1 is child 2.
        // The result is null when that row is not laid out, since getChildAt returns null out of
        // range.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    @Test
    public void tagPageShowsItsTopicsTakesLikesAndJoins() throws Exception {
        Harness.signUp("话题");
        // A topic is added through the API first, so the tag page has a known first topic. The
        // header's topic count is then compared with the count the server reports.
        long topicId = call("topic/addTopic", new JSONObject().put("renrodexId", 1).put("tagId", 1)
                .put("title", "上海站太燃了").put("content", "安可三次")).getLong("topicId");
        TagTopicsActivity page = tagPage(1, "演唱会");
        JSONObject tag = call("topic/getTagTopic", new JSONObject().put("tagId", 1)).getJSONObject("data");
        View header = row(page, 0);
        assertEquals("# 演唱会", text(header, R.id.title_text));
        assertEquals("聊聊每一场演唱会", text(header, R.id.content_text));
        assertEquals("帖子 : " + tag.getInt("topicCount") + " 条", text(header, R.id.topcount_text));
        View first = row(page, 1);
        assertEquals("上海站太燃了", text(first, R.id.name_text));
        // Liking shows the count 1 at once, while the server's isSupport flag is awaited
        // separately.
        first.findViewById(R.id.fav_text).performClick();
        assertEquals("1", text(first, R.id.fav_text));
        Harness.await("like stored", () -> call("topic/getTopic", new JSONObject().put("topicId", topicId))
                .getJSONObject("data").getInt("isSupport") == 1);
        // Joining opens the add screen with the page's tag already filled in, shown without the #
        // prefix.
        page.findViewById(R.id.right_text).performClick();
        AddTopicActivity add = Harness.next(page, AddTopicActivity.class);
        assertEquals("演唱会", text(add.findViewById(R.id.topic_text_layout), R.id.topic_text));
    }

    /** A PNG of the given size, written where the camera or gallery would keep it. */
    private static File picture(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        // Only the size matters here; the pixels keep the default of a new BufferedImage.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps "add image" and the dialog row with the given key; returns the picker intent the app started. */
    private static Intent pick(AddTopicActivity add, String key) {
        // The chooser is a DialogFragment tagged select, and its rows are found by view tag, such
        // as photo or gallery. The passes let the dialog show, and then let the click start the
        // picker, before the started intent is read.
        add.findViewById(R.id.add_image).performClick();
        Harness.pass(100);
        DialogFragment dialog = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("select");
        dialog.getView().findViewWithTag(key).performClick();
        Harness.pass(100);
        return shadowOf(add).getNextStartedActivityForResult().intent;
    }

    @Test
    public void postTopicWithCameraAndGalleryPhotosUnderAChosenTag() throws Exception {
        Harness.signUp("发帖");
        final TagTopicsActivity page = tagPage(2, "新歌");
        page.findViewById(R.id.right_text).performClick();
        // The join intent is only peeked, which leaves it queued, and it is kept so the add
        // screen's result can be handed back to the tag page at the end.
        Intent join = shadowOf(page).peekNextStartedActivityForResult().intent;
        AddTopicActivity add = Harness.next(page, AddTopicActivity.class);
        // The nanoTime suffix makes the title unique across runs, so it can be matched on the tag
        // page.
        final String title = "彩排现场 " + System.nanoTime();
        ((EditText) add.findViewById(R.id.title_eidt)).setText(title);
        ((EditText) add.findViewById(R.id.content_eidt)).setText("灯光太美了");

        Intent camera = pick(add, "photo");
        // The camera intent names its output file in EXTRA_OUTPUT. A 640x480 picture is written
        // there before RESULT_OK is returned, as a camera app would do.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 480);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        Intent gallery = pick(add, "gallery");
        ContentValues saved = new ContentValues();
        saved.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        saved.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The gallery image is inserted into the media store first. The file path the store
        // reports in DATA is then filled with a 300x500 picture, so the returned uri leads to real
        // content.
        Uri picked = add.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved);
        Cursor where = add.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        where.moveToFirst();
        picture(new File(where.getString(0)), 300, 500);
        where.close();
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // Picture rows are tagged 1, 2 and so on inside lines_layout; two pictures must fill the
        // first row only, leaving the second hidden.
        View lines = add.findViewById(R.id.lines_layout);
        assertEquals(View.VISIBLE, lines.findViewWithTag(1).getVisibility());
        assertEquals(View.GONE, lines.findViewWithTag(2).getVisibility());

        add.findViewById(R.id.topic_text_layout).performClick();
        final TagListActivity tags = Harness.next(add, TagListActivity.class);
        // row returns null until the tag list is laid out, so the first row is awaited before it
        // is read.
        Harness.await("tags", () -> row(tags, 0) != null);
        assertEquals("新歌", text(row(tags, 0), R.id.name_text));
        assertEquals("演唱会", text(row(tags, 1), R.id.name_text));
        // Position 1 is the list position of the first tag, 新歌, which comes after one header view.
        Harness.list(tags).performItemClick(row(tags, 0), 1, 0);
        assertTrue(tags.isFinishing());
        // The tag list's result code and data are passed to the add screen, which must then show
        // the chosen tag with a # prefix.
        shadowOf(add).receiveResult(new Intent(add, TagListActivity.class), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("# 新歌", text(add.findViewById(R.id.topic_text_layout), R.id.topic_text));

        add.getRightButton().performClick();
        Harness.await("posted", add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The user's newest topic comes first from filter/queryTopics, with both uploaded images
        // in img2.
        JSONObject topic = call("filter/queryTopics", new JSONObject().put("renrodexId", 1)).getJSONArray("data").getJSONObject(0);
        assertEquals(title, topic.getString("title"));
        assertEquals("新歌", topic.getString("tagName"));
        JSONArray images = topic.getJSONArray("img2");
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            String url = images.getString(i);
            // Each image url must end in _width_height.jpg. Its 220x230 variant must have the same
            // bytes: for example, abc_640_480.jpg is compared with abc_220_230.jpg. The greedy
            // pattern replaces everything from the first underscore to the last dot.
            assertTrue(url, url.matches(".*_\\d+_\\d+\\.jpg"));
            assertArrayEquals(get(url), get(url.replaceFirst("_.*\\.", "_220_230.")));
        }
        // The post also heads the user's new dynamic feed, with the topic id as sourceId.
        JSONObject feed = call("dynamic/getNewDynamic", new JSONObject().put("renrodexId", 1)).getJSONObject("data")
                .getJSONArray("dynamic").getJSONObject(0);
        assertEquals(topic.getLong("topicId"), feed.getLong("sourceId"));

        // Handing the result back through the kept join intent must make the tag page list the new
        // topic at item 1, just under the header.
        shadowOf(page).receiveResult(join, shadowOf(add).getResultCode(), null);
        Harness.await("new topic first on the tag page", () -> row(page, 1).findViewById(R.id.name_text) != null
                && title.equals(text(row(page, 1), R.id.name_text)));
    }

    @Test
    public void emptyPostIsRefusedAndTitlesHoldAtMost200Characters() throws Exception {
        Harness.signUp("空帖");
        Intent intent = new Intent(MTApplication.getInstance(), AddTopicActivity.class).putExtra("tagId", 1L).putExtra("tagName", "演唱会");
        AddTopicActivity add = Harness.open(AddTopicActivity.class, intent);
        EditText title = (EditText) add.findViewById(R.id.title_eidt);
        EditText content = (EditText) add.findViewById(R.id.content_eidt);
        // longest is exactly 200 characters: %-200s pads the prefix and nanoTime digits with
        // spaces, and each space becomes 长. The last step adds one more character, making 201.
        String longest = String.format("%-200s", "标题" + System.nanoTime()).replace(' ', '长');
        // Each row gives a title, a content and the toast expected. The second row shows that a
        // missing title is reported before missing content.
        String[][] steps = {{"", "", "请输入标题"}, {"", "正文", "请输入标题"}, {"长", "", "请输入帖子内容"},
                {longest + "长", "正文", "标题最长200字"}};
        for (String[] step : steps) {
            title.setText(step[0]);
            content.setText(step[1]);
            add.getRightButton().performClick();
            Harness.pass(100);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            assertEquals(false, add.isFinishing());
        }
        JSONObject mine = new JSONObject().put("renrodexId", 1);
        // None of the refused posts may have stored anything. Then the 200-character title alone
        // is posted and must come back whole.
        assertEquals(0, call("topic/getTopicByMid", mine).getJSONArray("data").length());
        title.setText(longest);
        add.getRightButton().performClick();
        Harness.await("posted", add::isFinishing);
        assertEquals(longest, call("topic/getTopicByMid", mine).getJSONArray("data").getJSONObject(0).getString("title"));
    }

    /** The viewer's page that shows the image. */
    private static View page(ViewPager pager, long imageId) {
        Harness.pass(100);
        // Only pages the pager has laid out are its children, so the image must be at or near the
        // current item. Each page is identified by the Image tag on its download button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((Image) pager.getChildAt(i).findViewById(R.id.down_button).getTag()).imageId == imageId) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows image " + imageId);
    }

    private static JSONArray collected() throws Exception {
        // optJSONArray gives null when data is missing or is not an array, and the uncollect await
        // accepts that as empty.
        return call("user/getCollectImages", new JSONObject().put("renrodexId", 1)).optJSONArray("data");
    }

    /** A finger put on the photo and dragged leftwards, in steps, past the last page. */
    private static void pullFromEnd(View ptr, View photo) {
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        int[] base = new int[2];
        ptr.getLocationInWindow(base);
        // The coordinates are the photo's centre relative to the pull-to-refresh view, because the
        // events are sent to that view.
        float x = at[0] - base[0] + photo.getWidth() / 2f;
        float y = at[1] - base[1] + photo.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Fourteen events span 260 ms: a down, then twelve moves each 20 px further left, then an
        // up at the last move's point, for 240 px of travel in all.
        for (int i = 0; i <= 13; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 13 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x - 20 * Math.min(i, 12), y, 0);
            ptr.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void viewerSwipesPullsForMoreLikesCollectsAndSaves() throws Exception {
        Harness.signUp("看图");
        // as an album advert opens it
        Intent intent = new Intent(MTApplication.getInstance(), PhotoActivity.class).putExtra("photoid", 2L).putExtra("has_buttons", true);
        final PhotoActivity viewer = Harness.open(PhotoActivity.class, intent);
        final ViewPager pager = viewer.mViewPager;
        // The first load brings 10 images, while the title already counts against the album's 12.
        Harness.await("first images", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 10);
        assertEquals("1 of 12", viewer.getTitleText().getText().toString());
        // Jumping to item 9 without animation puts image 210 on the current page. Its photo is
        // then dragged past the end, and the pager is expected to grow to 12.
        pager.setCurrentItem(9, false);
        assertEquals("10 of 12", viewer.getTitleText().getText().toString());
        pullFromEnd(viewer.mPullToRefreshViewPager, page(pager, 210).findViewById(R.id.photoview));
        Harness.await("more images", () -> pager.getAdapter().getCount() == 12);
        pager.setCurrentItem(11, false);
        assertEquals("12 of 12", viewer.getTitleText().getText().toString());

        page(pager, 212).findViewById(R.id.like_button).performClick();
        // The like is checked on the first image listed after sinceId 211, which must report
        // isLiked 1.
        Harness.await("like stored", () -> call("album/queryImagesLists", new JSONObject().put("albumId", 2).put("sinceId", 211))
                .getJSONObject("data").getJSONArray("imageList").getJSONObject(0).getInt("isLiked") == 1);
        final View fav = page(pager, 212).findViewById(R.id.fav_button);
        // The collect button is tapped through Harness.tap, not performClick, and both collecting
        // and uncollecting are confirmed on the server.
        Harness.tap(viewer, fav);
        Harness.await("collected", () -> collected() != null && collected().getJSONObject(0).getLong("imageId") == 212);
        Harness.tap(viewer, fav);
        Harness.await("uncollected", () -> collected() == null || collected().length() == 0);

        page(pager, 212).findViewById(R.id.down_button).performClick();
        Harness.await("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存："));
        // The text after the toast's prefix is the saved file's path. The file must sit in
        // MT_IMAGES_DIR and match the served 400x300 PNG byte for byte.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存：".length()));
        assertEquals(Constants.Path.MT_IMAGES_DIR, saved.getParent() + File.separator);
        assertArrayEquals(get("http://img.example/renrodex/photo/2/12_400_300.png"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void albumGridOpensTheViewerAtTheTappedImageAndShowsMyCollectedImages() throws Exception {
        Harness.signUp("图册");
        // as the feed's album item opens it
        Intent intent = new Intent(MTApplication.getInstance(), PhotosListActivity.class).putExtra("photoid", 2L)
                .putExtra("has_buttons", true).putExtra("photosName", "演唱会彩排");
        final PhotosListActivity grid = Harness.open(PhotosListActivity.class, intent);
        assertEquals("演唱会彩排", grid.getTitleText().getText().toString());
        final GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        Harness.await("album images", () -> cells.getCount() == 12);
        // thumbnails, the GIF's as its JPG, are served
        Harness.await("thumbnails", () -> cells.getChildCount() > 1
                && ((ImageView) cells.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        // Tapping the third cell, position 2, must open the viewer at 3 of 12.
        cells.performItemClick(cells.getChildAt(2), 2, 0);
        PhotoActivity viewer = Harness.next(grid, PhotoActivity.class);
        assertEquals("3 of 12", viewer.getTitleText().getText().toString());

        // Image 101 is collected through the API. Opening the grid with photoid -1, as My collects
        // does, must then list that single image, and tapping it opens a viewer at 1 of 1.
        call("album/collectImages", new JSONObject().put("renrodexId", 1).put("ids", "101").put("tap", 1));
        // as My collects opens it
        intent = new Intent(MTApplication.getInstance(), PhotosListActivity.class).putExtra("photoid", -1)
                .putExtra("has_buttons", true).putExtra("photosName", "收藏的图片");
        final PhotosListActivity mine = Harness.open(PhotosListActivity.class, intent);
        final GridView mineCells = ((PullToRefreshGridView) mine.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        Harness.await("collected images", () -> mineCells.getCount() == 1);
        mineCells.performItemClick(null, 0, 0);
        assertEquals("1 of 1", Harness.next(mine, PhotoActivity.class).getTitleText().getText().toString());
    }
}
