/*
 * Drives the account screens through Robolectric, starting from the splash screen each time.
 * start() marks the guide as seen and lets the splash's delay pass, then takes the LoginActivity
 * it started. Accounts come from Harness.signUp and are logged out again, so every test begins
 * without a session. Helpers type into the login_edit inside each input row and tap only views
 * that accept clicks. Results of screens started for a result are handed back by hand with back().
 * What the server stored is checked by posting straight to the API with the login key the app
 * keeps.
 */
package cn.renrodex;

import static cn.renrodex.Harness.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renrodex.activity.BindActivity;
import cn.renrodex.activity.ForgetActivity;
import cn.renrodex.activity.LoginActivity;
import cn.renrodex.activity.LogoActivity;
import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.RegisterActivity;
import cn.renrodex.activity.RenroDexActivity;
import cn.renrodex.activity.WebActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.PreferencesUtils;

/** Log in, third-party log in, register, reset password and the agreement, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Base URL the tests post to directly, so the server's state is checked without going through
     * any screen.
     */
    private static final String API = "https://api.example/mt/";

    /** A later run without a login key: the splash lands on the login screen. */
    private LoginActivity start() {
        Harness.server();
        PreferencesUtils.putBoolean(MTApplication.getInstance(), "has_guide", true);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Lets 2100 ms pass so the splash's timed move to the next screen has run before next()
        // looks for the started activity.
        Harness.pass(2100);
        return Harness.next(logo, LoginActivity.class);
    }

    /** An account with password 123456 whose user has logged out again; returns its phone. */
    private String account(String nick) throws Exception {
        String phone = Harness.signUp(nick);
        // Without this logout the session signUp left would stay, and start() could not expect the
        // splash to land on the login screen.
        MTApplication.getInstance().logout();
        return phone;
    }

    private static EditText edit(Activity a, int row) {
        // Every input row holds an EditText with the same id login_edit, so it is looked up inside
        // the row's view and not across the activity.
        return (EditText) a.findViewById(row).findViewById(R.id.login_edit);
    }

    /** Clicks as a user can: only a view that takes clicks. */
    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A disabled view fails the test here rather than running a listener no user could reach;
        // registerChecksPhoneCodeAndNickname relies on this for time_button.
        assertTrue(v.isClickable());
        v.performClick();
    }

    private static Intent started(Activity a, Class<?> type) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so Harness.started can still take it
        // once the wait is over.
        Harness.await(type.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return Harness.started(a, type);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        edit(login, R.id.user_layout).setText(phone);
        edit(login, R.id.password_layout).setText(password);
        click(login, R.id.login_button);
    }

    /** Asks for a code for the phone; returns the code the app decrypted (the one the SMS would show). */
    private static String askCode(BindActivity bind, String phone) throws Exception {
        edit(bind, R.id.phone_layout).setText(phone);
        click(bind, R.id.time_button);
        // The sent-code toast is checked before the tag is read, so the tag holds the code from
        // this send and not an earlier one.
        toast("验证码已发送");
        return (String) edit(bind, R.id.code_layout).getTag();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void back(Activity from, Activity done) {
        // getNextStartedActivityForResult removes the intent it returns, so each call consumes the
        // screen's next for-result start; only the result code goes back, with null data.
        Intent sent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(sent, shadowOf(done).getResultCode(), null);
    }

    @Test
    public void logInWithAccount() throws Exception {
        String phone = account("login");
        LoginActivity login = start();
        logIn(login, phone, "123456");
        // Builds the started main screen from the login screen's own intent, so its start-up
        // requests run with the new session.
        Harness.open(MainActivity.class, started(login, MainActivity.class));
        MTApplication app = MTApplication.getInstance();
        // The nickname is the nick given to signUp followed by the phone's characters from index 7
        // on, which is how the account was named.
        Harness.await("profile", () -> ("login" + phone.substring(7)).equals(app.mMember.memberNickname));
        JSONObject me = Harness.api(API + "user/myInfoAndRenrodex", new JSONObject().put("loginKey", app.mLoginKey));
        assertEquals(200, me.getInt("code"));
        // The member id the app keeps as mUserCode must be the one the server returns for the same
        // login key.
        assertEquals(app.mUserCode, me.getJSONObject("data").getJSONObject("member").getLong("memberId"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInChecksAccountAndPassword() throws Exception {
        String phone = account("wrong");
        LoginActivity login = start();
        // An empty account is refused with one toast and a wrong password with another; neither
        // starts a screen, and the login key stays "".
        logIn(login, "", "123456");
        toast("请输入登录账号");
        logIn(login, phone, "654321");
        toast("帐户或密码错误");
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", MTApplication.getInstance().mLoginKey);
    }

    @Test
    public void thirdPartyLogInFindsOrMakesTheUser() throws Exception {
        LoginActivity login = start();
        click(login, R.id.login_weixin);
        started(login, MainActivity.class);
        MTApplication app = MTApplication.getInstance();
        long user = app.mUserCode;
        // The provider type the app records is compared as is, once per provider.
        assertEquals(13, app.mThreeType);
        JSONObject me = Harness.api(API + "user/myInfoAndRenrodex", new JSONObject().put("loginKey", app.mLoginKey));
        assertTrue(me.getJSONObject("data").getJSONObject("member").getString("memberNickname").startsWith("weixin_"));
        app.logout();
        login = start();
        click(login, R.id.login_weixin);
        started(login, MainActivity.class);
        // A second WeChat login must find the same user, and the later QQ login must create a
        // different one.
        assertEquals(user, app.mUserCode);
        app.logout();
        login = start();
        click(login, R.id.login_qq);
        started(login, MainActivity.class);
        assertEquals(10, app.mThreeType);
        assertNotEquals(user, app.mUserCode);
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = start();
        // Register runs login, bind, register; results go back in reverse order, so bind finishes
        // first and the login screen then starts the main screen.
        click(login, R.id.login_register_text);
        BindActivity bind = Harness.next(login, BindActivity.class);
        assertEquals("注册", ((TextView) bind.findViewById(R.id.title_text)).getText().toString());
        String phone = Harness.newPhone();
        // The code is typed as the app decrypted it, so the bind screen accepts it and starts
        // RegisterActivity.
        edit(bind, R.id.code_layout).setText(askCode(bind, phone));
        click(bind, R.id.login_button);
        RegisterActivity register = Harness.next(bind, RegisterActivity.class);
        String nick = "新人" + phone.substring(7);
        edit(register, R.id.username_layout).setText(nick);
        edit(register, R.id.password_layout).setText("abc123");
        edit(register, R.id.confirm_password_layout).setText("abc123");
        click(register, R.id.login_button);
        Harness.await("registered", () -> register.isFinishing());
        back(bind, register);
        assertTrue(bind.isFinishing());
        back(login, bind);
        MainActivity main = Harness.open(MainActivity.class, started(login, MainActivity.class));
        // A freshly registered member's main screen goes on to RenroDexActivity.
        started(main, RenroDexActivity.class);
        JSONObject me = Harness.api(API + "user/myInfoAndRenrodex",
                new JSONObject().put("loginKey", MTApplication.getInstance().mLoginKey));
        assertEquals(nick, me.getJSONObject("data").getJSONObject("member").getString("memberNickname"));
        // The new password must work in a direct login call as well as in the app.
        assertEquals(200, Harness.api(API + "user/login",
                new JSONObject().put("userName", phone).put("passWord", "abc123")).getInt("code"));
    }

    @Test
    public void registerChecksPhoneCodeAndNickname() throws Exception {
        String taken = account("taken");
        LoginActivity login = start();
        click(login, R.id.login_register_text);
        BindActivity bind = Harness.next(login, BindActivity.class);
        // The send-code button takes no clicks until a phone number is typed.
        assertFalse(bind.findViewById(R.id.time_button).isClickable());
        edit(bind, R.id.phone_layout).setText("12345");
        click(bind, R.id.time_button);
        toast("手机号码格式不正确，请重新输入");
        edit(bind, R.id.phone_layout).setText(taken);
        click(bind, R.id.time_button);
        toast("手机号已被注册");
        Harness.pass(1000);
        String code = askCode(bind, Harness.newPhone());
        // Appending a digit makes a code that differs from the real one for certain, so the app
        // must refuse it and start nothing.
        edit(bind, R.id.code_layout).setText(code + "1");
        click(bind, R.id.login_button);
        toast("验证码不正确，请重新输入");
        assertNull(shadowOf(bind).peekNextStartedActivity());
        edit(bind, R.id.code_layout).setText(code);
        click(bind, R.id.login_button);
        RegisterActivity register = Harness.next(bind, RegisterActivity.class);
        // Same nickname that account("taken") produced, so the server reports it in use and the
        // register screen stays open.
        edit(register, R.id.username_layout).setText("taken" + taken.substring(7));
        edit(register, R.id.password_layout).setText("abc123");
        edit(register, R.id.confirm_password_layout).setText("abc123");
        click(register, R.id.login_button);
        toast("昵称已被使用");
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetPassword() throws Exception {
        String phone = account("reset");
        LoginActivity login = start();
        click(login, R.id.login_password_text);
        BindActivity bind = Harness.next(login, BindActivity.class);
        assertEquals("找回密码", ((TextView) bind.findViewById(R.id.title_text)).getText().toString());
        // The reverse of register: a phone with no account is refused here.
        edit(bind, R.id.phone_layout).setText(Harness.newPhone());
        click(bind, R.id.time_button);
        toast("该账号暂未注册");
        Harness.pass(1000);
        edit(bind, R.id.code_layout).setText(askCode(bind, phone));
        click(bind, R.id.login_button);
        ForgetActivity forget = Harness.next(bind, ForgetActivity.class);
        edit(forget, R.id.password_layout).setText("new456");
        edit(forget, R.id.confirm_password_layout).setText("new456");
        click(forget, R.id.login_button);
        Harness.await("reset", () -> forget.isFinishing());
        back(bind, forget);
        assertTrue(bind.isFinishing());
        // After the reset, the old password fails and only the new one logs in.
        logIn(login, phone, "123456");
        toast("帐户或密码错误");
        logIn(login, phone, "new456");
        started(login, MainActivity.class);
    }

    @Test
    public void agreementOpensInTheBrowserScreen() throws Exception {
        LoginActivity login = start();
        click(login, R.id.login_register_text);
        BindActivity bind = Harness.next(login, BindActivity.class);
        click(bind, R.id.login_protocol_text);
        WebActivity web = Harness.next(bind, WebActivity.class);
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        // The agreement is a fixed page loaded into the WebView, checked by the last URL the
        // shadow recorded.
        assertEquals("http://www.app.example/mobile/agreement.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(web.isFinishing());
    }
}
