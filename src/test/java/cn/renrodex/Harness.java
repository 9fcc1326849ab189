package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.renrodex.activity.AddCommentActivity;
import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.base.BaseActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.fragment.DynamicFragment;
import cn.renrodex.util.DESEncryptUtil;
import de.greenrobot.event.EventBus;
import standin.StandIn;

/** Test helpers: the paused main looper, following the screens the app starts, and the steps and reads tests share. */
public final class Harness {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Application sApp;

    private Harness() {
    }

    /**
     * Robolectric makes a new application for each test but keeps the statics, where screens of
     * earlier tests (never paused or destroyed) stay subscribed to EventBus or mark the private chat
     * open. The first server() or open() of a test clears them, as a new process starts without them.
     */
    private static void fresh() {
        if (sApp != RuntimeEnvironment.getApplication()) {
            sApp = RuntimeEnvironment.getApplication();
            ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
            Constants.sPrivate = false;
        }
    }

    /** The stand-in server, one for the whole run. */
    public static void server() {
        fresh();
        StandIn.startShared();
    }

    /** A phone number no other test of this run has used. */
    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Posts {@code json=<body>} the way the app's requests do and returns the envelope. */
    public static JSONObject api(String url, JSONObject body) throws Exception {
        server();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("json=" + URLEncoder.encode(body.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /**
     * A new account (password 123456) whose session is stored in the app as the login screen
     * stores it, following star 1; returns its phone number.
     */
    public static String signUp(String nickname) throws Exception {
        String phone = newPhone();
        JSONObject code = api("https://api.example/mt/user/verifyCode", new JSONObject().put("tele", phone));
        String verify = DESEncryptUtil.getInstance().DecryStrHex(code.getJSONObject("data").getString("verifyCode"), "UTF-8");
        JSONObject user = api("https://api.example/mt/user/regist", new JSONObject().put("tele", phone).put("type", 1)
                .put("verifyCode", verify).put("nickName", nickname + phone.substring(7)).put("passWord", "123456"))
                .getJSONObject("data");
        MTApplication app = MTApplication.getInstance();
        app.setLoginKey(user.getString("loginKey"));
        app.setUserCode(user.getLong("userCode"));
        app.setSourceUserCode(user.getString("sourceUserCode"));
        api("https://api.service.example/mt/renrodex/joinList", new JSONObject().put("loginKey", app.mLoginKey).put("ids", "1"));
        app.setRenrodexId(1);
        app.setRenrodexName("星河");
        return phone;
    }

    /** Runs the main looper's due tasks until the condition holds (HTTP callbacks land there). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, as a delayed post would wait. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen the activity started, which must be of the given class, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started by " + from.getClass().getSimpleName(), intent);
        return open(type, intent);
    }

    /** The intent of the next screen the activity started, which must name the given class. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts a screen the way the system does for the intent the app built. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        fresh();
        if (intent.getComponent() == null) {
            intent.setClassName(RuntimeEnvironment.getApplication(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A new member {loginKey, memberId, nickname} (see signUp); the app's session is then theirs. */
    public static String[] member(String nick) throws Exception {
        String phone = signUp(nick);
        MTApplication app = MTApplication.getInstance();
        return new String[] {app.mLoginKey, String.valueOf(app.mUserCode), nick + phone.substring(7)};
    }

    /** Posts the body to the url with the member's login key. */
    public static JSONObject as(String[] who, String url, JSONObject body) throws Exception {
        return api(url, body.put("loginKey", who[0]));
    }

    /** Posts the body to https://api.example/mt/ + path with the login key of the app's session. */
    public static JSONObject call(String path, JSONObject body) throws Exception {
        return api("https://api.example/mt/" + path, body.put("loginKey", MTApplication.getInstance().mLoginKey));
    }

    /** The main screen as login opens it, once its first tab (the star's feed) is up. */
    public static MainActivity main() throws Exception {
        final MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        await("the first tab", () -> tab(main) instanceof DynamicFragment);
        return main;
    }

    /** The main screen as main() opens it, after a tap on the tab of the radio button. */
    public static MainActivity main(int radio) throws Exception {
        MainActivity main = main();
        main.findViewById(radio).performClick();
        pass(100);
        return main;
    }

    /** The main screen's current tab. */
    public static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of the pull-to-refresh view (R.id.pull_refresh_list) inside the view. */
    public static ListView list(View root) {
        return (ListView) ((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The list of the screen's pull-to-refresh view. */
    public static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /** The texts a view and the views in it show, each followed by a space; what is not visible is left out. */
    public static String shows(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(shows(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The texts every row of the list shows (header and footer included), as the list draws them; rows end in '|'. */
    public static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(shows(list.getAdapter().getView(i, null, list))).append('|');
        }
        return sb.toString();
    }

    /** The text of the text view inside the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger put on the pull-to-refresh view at y {@code from} and dragged up to {@code to}, 10 pixels a move. */
    public static void pullUp(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int y = from - 10; y >= to; y -= 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Clicks the confirm button of the dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
    }

    /** Clicks the view once the screen takes taps again: it drops them while a request runs. */
    public static void tap(BaseActivity screen, View view) throws Exception {
        await("the screen takes taps", screen::isEnableClick);
        view.performClick();
    }

    /** Waits until the latest toast shows the text. */
    public static void toast(String text) throws Exception {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types a comment on the screen the activity opened to add one, sends it and hands the result back. */
    public static void comment(Activity from, String content) throws Exception {
        final AddCommentActivity add = next(from, AddCommentActivity.class);
        ((EditText) add.findViewById(R.id.content_eidt)).setText(content);
        add.findViewById(R.id.right_layout).performClick();
        await("the comment sent", () -> add.isFinishing());
        shadowOf(from).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }
}
