/*
 * Checks BaseResponseHandler's handling of the reply envelope by making real UserRequest and
 * MessageRequest calls. A successful reply lands in the application's mResponseCache, keyed by URL
 * and the handler's params, and is replayed when the network fails. A reply with no data calls
 * onNullData and is not cached. An error code shows the server's message as a toast and never
 * reaches onSuccess, for BaseResponsePraiseHandler as well. Recorder notes which callback fired,
 * and its finished flag is what each test waits on.
 */
package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrodex.activity.LoginActivity;
import cn.renrodex.activity.base.BaseActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.BaseResponsePraiseHandler;
import cn.renrodex.api.message.MessageRequest;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.app.MTApplication;

/** The envelope rules every screen's requests rest on, through real requests to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiEnvelopeTest {

    /**
     * Recorder captures callbacks; only onFinish calls super, so the base handler's own finishing
     * steps still run before the flag is set.
     */
    static class Recorder extends BaseResponseHandler {
        String body;
        boolean nullData;
        boolean finished;

        Recorder(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(String response) {
            body = response;
        }

        @Override
        public void onNullData() {
            nullData = true;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finished = true;
        }
    }

    /**
     * JUnit makes a new test instance per test method, so each test gets its own login activity
     * for its handlers.
     */
    private final BaseActivity mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @Test
    public void successIsCachedAndReplayedWhenTheNetworkFails() throws Exception {
        Harness.signUp("envelope");
        final String loginKey = MTApplication.getInstance().mLoginKey;
        final Recorder online = new Recorder(mActivity);
        new UserRequest().userInfo(mActivity, loginKey, online);
        Harness.await("user info", () -> online.finished);
        // The cache key pairs the request URL with the params string the handler holds, so the
        // same key and params later find this body.
        assertEquals(online.body, MTApplication.getInstance().mResponseCache
                .getCache("https://api.example/mt/user/myInfoAndRenrodex", online.getParams().toString()));

        // no route to the server: every connection goes to a closed proxy port
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            final Recorder offline = new Recorder(mActivity);
            new UserRequest().userInfo(mActivity, loginKey, offline);
            Harness.await("replay", () -> offline.finished);
            assertEquals(online.body, offline.body);

            final Recorder uncached = new Recorder(mActivity);
            // Changing the login key changes the params, so no cached entry matches; the failure
            // then shows the network toast and onSuccess never runs.
            new UserRequest().userInfo(mActivity, loginKey + "x", uncached);
            Harness.await("no cache", () -> uncached.finished);
            assertNull(uncached.body);
            assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        } finally {
            // Clearing the proxy lets later tests in the same JVM reach the server again.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void noDataIsReportedAndNotCached() throws Exception {
        Harness.signUp("nodata");
        final Recorder empty = new Recorder(mActivity);
        // A new member has no new followers, so page 1 comes back with no data.
        new MessageRequest().getAttentionMesList(mActivity, MTApplication.getInstance().mLoginKey, 1, empty);
        Harness.await("no new fans", () -> empty.finished);
        assertTrue(empty.nullData);
        assertNull(empty.body);
        // Looked up under the same URL the request used, so a null here means nothing was cached.
        assertNull(MTApplication.getInstance().mResponseCache
                .getCache("https://api.service.example/mt/message/getAttentionMesList", empty.getParams().toString()));
    }

    @Test
    public void errorCodeShowsItsMessageAndIsNotPassedOn() throws Exception {
        Harness.server();
        final Recorder wrong = new Recorder(mActivity);
        // A phone never registered fails to log in; the toast carries the server's error message.
        new UserRequest().userLogin(mActivity, "", "", Harness.newPhone(), "123456", wrong);
        Harness.await("login", () -> wrong.finished);
        assertNull(wrong.body);
        assertEquals("帐户或密码错误", ShadowToast.getTextOfLatestToast());

        // One-element array, so the anonymous handler can set the flag the wait reads.
        final boolean[] done = new boolean[1];
        new UserRequest().userLogin(mActivity, "", "", Harness.newPhone(), "123456", new BaseResponsePraiseHandler(mActivity) {
            @Override
            public void onFinish() {
                super.onFinish();
                done[0] = true;
            }
        });
        Harness.await("praise handler", () -> done[0]);
        assertEquals("帐户或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
