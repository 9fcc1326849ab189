package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

import cn.renrodex.app.MTApplication;
import cn.renrodex.util.DESEncryptUtil;
import de.greenrobot.event.EventBus;
import standin.StandIn;

/** Test helpers: the paused main looper, and following the screens the app starts. */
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
        JSONObject code = api("http://api.example/mt/user/verifyCode", new JSONObject().put("tele", phone));
        String verify = DESEncryptUtil.getInstance().DecryStrHex(code.getJSONObject("data").getString("verifyCode"), "UTF-8");
        JSONObject user = api("http://api.example/mt/user/regist", new JSONObject().put("tele", phone).put("type", 1)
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
}
