/*
 * Tests the settings screen opened from the main screen's right_image button: the rows it lists
 * and the screens they open, password change, the about page, feedback and log out. Helpers read
 * row titles by asking the list's adapter for every view, click a row by its title through
 * performItemClick, and confirm a message dialog by its title. Another helper hands a finished
 * screen's result code back to the screen that started it, so a chain of results can be replayed
 * one screen at a time. Third-party logins go through the login screen's buttons.
 */
package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renrodex.activity.AboutActivity;
import cn.renrodex.activity.AccountSecurityActivity;
import cn.renrodex.activity.EditActivity;
import cn.renrodex.activity.LoginActivity;
import cn.renrodex.activity.LogoActivity;
import cn.renrodex.activity.MainActivity;
import cn.renrodex.activity.ModifyActivity;
import cn.renrodex.activity.SettingsActivity;
import cn.renrodex.activity.WebActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.library.activity.FeedBackActivity;
import cn.renrodex.util.PreferencesUtils;

/** Settings from My page's gear: its rows, change password, about and update check, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Prefix for the endpoint URLs these tests call directly.
     */
    private static final String API = "https://api.example/mt/";

    private static SettingsActivity settings(MainActivity main) {
        main.findViewById(R.id.right_image).performClick();
        return Harness.next(main, SettingsActivity.class);
    }

    /** The texts of a settings-style list, from its rows as drawn. */
    private static String rows(Activity a) {
        // getView with no convertView builds every row, including those off screen. Rows with no
        // title_text or an empty one (the spacers) are skipped, and each title ends with '|', as
        // in "个人资料|账号安全|".
        ListView list = Harness.list(a);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_text);
            if (title != null && title.getText().length() > 0) {
                sb.append(title.getText()).append('|');
            }
        }
        return sb.toString();
    }

    /** Clicks the row with this text, as the list reports a tap on it. */
    private static void row(Activity a, String text) {
        ListView list = Harness.list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_text);
            // contentEquals compares the title's CharSequence whatever its class. The first match
            // is clicked with the adapter's id for that position, as a real tap would report it.
            if (title != null && text.contentEquals(title.getText())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps every row without a title (the spacers): none opens anything. */
    private static void tapSpacers(Activity a) {
        ListView list = Harness.list(a);
        // Position 0 and the footer rows are never tapped; only the untitled rows between them are
        // clicked.
        for (int i = 1; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_text);
            if (title == null || title.getText().length() == 0) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // getNextStartedActivity is null only if this screen has started nothing that is still
        // unconsumed, so the screen must be fresh when this runs.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Clicks the confirm button of the message dialog on screen, once it shows. */
    private static void confirm(String text) throws Exception {
        // Polls until a showing dialog has this title. performClick returns true only when a click
        // listener ran, so a button without one keeps the wait going.
        Harness.await("dialog " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs that were dismissed stay in getShownDialogs, so only those still showing
                // are checked.
                TextView title = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.dialog_title) : null;
                if (title != null && text.contentEquals(title.getText())) {
                    return dialog.findViewById(R.id.right_button).performClick();
                }
            }
            return false;
        });
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void back(Activity from, Activity done) {
        assertTrue(done.isFinishing());
        // The starting screen receives the finished screen's intent and result code, with no data;
        // the finishing check makes sure the screen set that result itself.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), null);
    }

    /** Logs in through a third-party button of the login screen; the user follows star 1. */
    private static void thirdParty(int button) throws Exception {
        Harness.server();
        LoginActivity login = Harness.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Clearing earlier starts means the wait below ends only on a start caused by this button.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(button).performClick();
        Harness.await("third-party login", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Joins star 1 for the new session, on the service host rather than under API.
        Harness.api("https://api.service.example/mt/renrodex/joinList",
                new JSONObject().put("loginKey", MTApplication.getInstance().mLoginKey).put("ids", "1"));
    }

    private static ModifyActivity modify(SettingsActivity settings) {
        row(settings, "账号安全");
        AccountSecurityActivity security = Harness.next(settings, AccountSecurityActivity.class);
        row(security, "修改密码");
        return Harness.next(security, ModifyActivity.class);
    }

    private static void fill(ModifyActivity modify, String old, String now) {
        // The old password, then the new password twice, the second time in the confirm field.
        int[] rows = {R.id.old_layout, R.id.new_layout, R.id.confirm_layout};
        String[] texts = {old, now, now};
        for (int i = 0; i < 3; i++) {
            ((EditText) modify.findViewById(rows[i]).findViewById(R.id.login_edit)).setText(texts[i]);
        }
        modify.findViewById(R.id.login_button).performClick();
    }

    private static int login(String phone, String password) throws Exception {
        // Logs in straight through the API. The tests expect code 200 for the right password and
        // 104 for a wrong one.
        return Harness.api(API + "user/login", new JSONObject().put("userName", phone).put("passWord", password)).getInt("code");
    }

    @Test
    public void rowsOpenTheirScreensAndAccountSecurityOnlyForAccounts() throws Exception {
        Harness.signUp("rows");
        SettingsActivity settings = settings(Harness.main(R.id.my_radio));
        assertEquals("个人资料|账号安全|关于我们|意见反馈|退出账号|", rows(settings));
        row(settings, "个人资料");
        Harness.next(settings, EditActivity.class);
        row(settings, "账号安全");
        Harness.next(settings, AccountSecurityActivity.class);
        row(settings, "关于我们");
        Harness.next(settings, AboutActivity.class);
        row(settings, "意见反馈");
        Harness.next(settings, FeedBackActivity.class);

        // After logout, a WeChat login sets third-party type 13, and the account security row is
        // no longer listed.
        MTApplication.getInstance().logout();
        thirdParty(R.id.login_weixin);
        assertEquals(13, MTApplication.getInstance().mThreeType);
        assertEquals("个人资料|关于我们|意见反馈|退出账号|", rows(settings(Harness.main(R.id.my_radio))));
    }

    @Test
    public void changePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        String phone = Harness.signUp("pass");
        MainActivity main = Harness.main(R.id.my_radio);
        SettingsActivity settings = settings(main);
        row(settings, "账号安全");
        AccountSecurityActivity security = Harness.next(settings, AccountSecurityActivity.class);
        // The untitled spacer rows of account security must open nothing.
        tapSpacers(security);
        row(security, "修改密码");
        ModifyActivity modify = Harness.next(security, ModifyActivity.class);
        fill(modify, "123456", "abc789");
        confirm("密码修改成功，请重新登录");
        // Results travel back one screen at a time, ModifyActivity to security, security to
        // settings and settings to main, after which main finishes, the login key is empty and the
        // login screen starts.
        back(security, modify);
        back(settings, security);
        back(main, settings);
        assertTrue(main.isFinishing());
        assertEquals("", MTApplication.getInstance().mLoginKey);
        LoginActivity login = Harness.next(main, LoginActivity.class);
        // The old password is now refused with 104, and the new one logs in through the login
        // screen, which then starts MainActivity.
        assertEquals(104, login(phone, "123456"));
        ((EditText) login.findViewById(R.id.user_layout).findViewById(R.id.login_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_layout).findViewById(R.id.login_edit)).setText("abc789");
        login.findViewById(R.id.login_button).performClick();
        Harness.await("logged in", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordOrShortNewOneChangesNothing() throws Exception {
        String phone = Harness.signUp("wrong");
        ModifyActivity modify = modify(settings(Harness.main(R.id.my_radio)));
        // A three-letter new password fails the local length rule, and a wrong old one is refused
        // with the account toast. The screen stays open, and the server still accepts only the old
        // password.
        fill(modify, "123456", "abc");
        Harness.toast("密码为6-16位数字、字母，区分大小写");
        fill(modify, "654321", "abc789");
        Harness.toast("帐户或密码错误");
        assertFalse(modify.isFinishing());
        assertEquals(200, login(phone, "123456"));
        assertEquals(104, login(phone, "abc789"));
    }

    @Test
    public void aboutShowsVersionPagesAndNoUpdate() throws Exception {
        Harness.signUp("about");
        SettingsActivity settings = settings(Harness.main(R.id.my_radio));
        row(settings, "关于我们");
        AboutActivity about = Harness.next(settings, AboutActivity.class);
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(about.getPackageName(), 0).versionName;
        ListView list = Harness.list(about);
        // Adapter position 1 holds the version header, whose text ends with " V" followed by the
        // package's versionName.
        TextView header = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.mt_current_version);
        assertTrue(header.getText().toString().endsWith(" V" + version));
        assertEquals("版权说明|服务协议|检查新版本|", rows(about));
        tapSpacers(about);
        // Each pair is a row title and the page name whose URL WebActivity must load.
        String[][] pages = {{"版权说明", "disclaimer"}, {"服务协议", "agreement"}};
        for (String[] page : pages) {
            row(about, page[0]);
            WebActivity web = Harness.next(about, WebActivity.class);
            assertEquals(page[0], ((TextView) web.findViewById(R.id.title_text)).getText().toString());
            assertEquals("http://t.app.example/mobile/" + page[1] + ".html",
                    shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        row(about, "检查新版本");
        Harness.toast("已是最新版本");
    }

    @Test
    public void feedbackAsksForTextThenTheServiceHoldsIt() throws Exception {
        Harness.signUp("feedback");
        SettingsActivity settings = settings(Harness.main(R.id.my_radio));
        row(settings, "意见反馈");
        FeedBackActivity feedback = Harness.next(settings, FeedBackActivity.class);
        feedback.findViewById(R.id.feedback_send).performClick();
        Harness.toast("请输入反馈内容");
        assertFalse(feedback.isFinishing());
        // A fresh phone number makes the text unique, so the check on the stored feedback cannot
        // match an earlier send.
        String text = "希望多一些演唱会的消息" + Harness.newPhone();
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText(text);
        feedback.findViewById(R.id.feedback_send).performClick();
        Harness.toast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // The sent text must appear in the list that the system properties hold for feedback.
        assertTrue(((List<?>) System.getProperties().get("standin.feedback")).contains(text));
    }

    /** Sends a push message the way the push service delivers one; returns the notifications shown. */
    private static int push() {
        Context app = RuntimeEnvironment.getApplication();
        // A RECEIVE broadcast to this package with method onMessage and a message, the same shape
        // the push service delivers.
        Intent message = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("method", "onMessage").putExtra("message", "新私信");
        app.sendBroadcast(message);
        Harness.pass(10);
        // Counts every notification the manager holds, not only new ones, so a push that shows
        // nothing leaves the count unchanged.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void logOutEndsTheSessionAndTheNextStartLandsOnLogin() throws Exception {
        // has_guide is set to true before anything starts; the LogoActivity started at the end
        // must then lead to login.
        PreferencesUtils.putBoolean(MTApplication.getInstance(), "has_guide", true);
        thirdParty(R.id.login_qq);
        MainActivity main = Harness.main(R.id.my_radio);
        String key = MTApplication.getInstance().mLoginKey;
        // One push while logged in shows one notification. After log out the count stays at 1, so
        // the second push shows none.
        assertEquals(1, push());
        SettingsActivity settings = settings(main);
        int toasts = ShadowToast.shownToastCount();
        row(settings, "退出账号");
        confirm(settings.getString(R.string.logout));
        Harness.await("logged out", () -> settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // the third-party sign-out reports itself in a toast
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Log out resets the third-party type to -1, and the server then answers code 101 for the
        // old key.
        assertEquals(-1, MTApplication.getInstance().mThreeType);
        assertEquals(1, push());
        assertEquals(101, Harness.api(API + "user/myInfoAndRenrodex", new JSONObject().put("loginKey", key)).getInt("code"));
        back(main, settings);
        Harness.next(main, LoginActivity.class);
        // A new LogoActivity opens the login screen once 2100 ms have passed, since no one is
        // logged in.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Harness.pass(2100);
        Harness.next(logo, LoginActivity.class);
    }
}
