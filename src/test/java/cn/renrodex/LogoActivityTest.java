/*
 * Checks where the splash screen goes once its delay ends. On the first run it goes to the guide
 * and then to login. On later runs without a stored login key it starts the background service and
 * goes to login. With a stored advert it opens the advert screen, which closes itself.
 */
package cn.renrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renrodex.activity.AdvActivity;
import cn.renrodex.activity.GuideActivity;
import cn.renrodex.activity.LoginActivity;
import cn.renrodex.activity.LogoActivity;
import cn.renrodex.api.advert.model.Adv;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.PreferencesUtils;

/** The splash screen's routing after its two seconds. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    /**
     * Brackets the delay: nothing has been started after 1900 ms, and by 2100 ms the splash has
     * finished.
     */
    private LogoActivity splash() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Harness.pass(1900);
        assertEquals(null, shadowOf(logo).peekNextStartedActivity());
        Harness.pass(200);
        assertTrue(logo.isFinishing());
        return logo;
    }

    @Test
    public void firstRunShowsTheGuideThenLogin() {
        GuideActivity guide = Harness.next(splash(), GuideActivity.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
        // The guide has five pages; reaching the last one and waiting a second moves on to login.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        Harness.pass(1000);
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void laterRunWithoutLoginKeyGoesToLogin() {
        // Marking the guide as seen skips it.
        PreferencesUtils.putBoolean(MTApplication.getInstance(), "has_guide", true);
        LogoActivity logo = splash();
        // The splash starts the app's MTService on the application.
        Intent service = shadowOf(MTApplication.getInstance()).getNextStartedService();
        assertEquals("cn.renrodex.app.MTService", service.getComponent().getClassName());
        Harness.next(logo, LoginActivity.class);
        // Login is the only screen started.
        assertEquals(null, shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void storedAdvertOpensOnTopAndClosesItself() {
        PreferencesUtils.putBoolean(MTApplication.getInstance(), "has_guide", true);
        Adv adv = new Adv();
        adv.imgUrl = "http://images.example/advert.png";
        adv.imgPath = "/nonexistent.png";
        MTApplication.getInstance().setAdv(adv);
        LogoActivity logo = splash();
        // The advert screen is started first, then login; five seconds later the advert screen has
        // finished on its own.
        AdvActivity advert = Harness.next(logo, AdvActivity.class);
        Harness.next(logo, LoginActivity.class);
        Harness.pass(5000);
        assertTrue(advert.isFinishing());
    }
}
