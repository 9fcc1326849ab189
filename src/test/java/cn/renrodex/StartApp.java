package cn.renrodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.renrodex.app.MTService;

/**
 * The start command (see README): the app from its launcher, in its host, following the screens it
 * opens. A first start lands on the login screen; a start with a stored login lands on the main
 * screen. Not a test of its own (surefire runs it only when asked: -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.server(); // skipped when -Dstandin.running says the stand-in runs as its own process
        screenshot(launch(), "first-start");
        Harness.signUp("start");
        screenshot(launch(), "stored-login");
    }

    /** Starts the launcher activity of the manifest and follows what it opens; returns where it lands. */
    private static Activity launch() throws Exception {
        // The launcher intent comes from the manifest, so the first screen follows whatever the
        // manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // Follows each started screen until one starts nothing. The last screen built is returned,
        // and it stays null only if there is no launcher intent.
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
            // Under Robolectric a started service is only recorded, so MTService is run inline.
            // handleIntent runs its work on this thread.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(MTService.class.getName())) {
                Robolectric.buildIntentService(MTService.class, service).create().handleIntent();
            }
            ViewPager guide = (ViewPager) screen.findViewById(R.id.viewpager);
            if (guide != null && guide.getAdapter() != null) {
                guide.setCurrentItem(guide.getAdapter().getCount() - 1); // a user swipes to the last page
            }
            // Time passes before and after waiting for requests, so replies can arrive and the
            // screen can start its next one.
            Harness.pass(5000);
            Harness.await("the screen's requests", () -> true);
            Harness.pass(5000);
            intent = shadowOf(screen).getNextStartedActivity();
            // Only two starts are read per screen. When there are two, the second is the one
            // beneath, so a screen opened on top is skipped.
            Intent below = intent == null ? null : shadowOf(screen).getNextStartedActivity();
            if (below != null) { // started on top of the screen it leads to: follow the one below
                System.out.println("screen on top: " + intent.getComponent().getClassName());
                intent = below;
            }
        }
        return screen;
    }

    private static void screenshot(Activity screen, String name) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Set -Dscreenshot.dir to change the folder; otherwise target/screenshots is used.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("landed on " + screen.getClass().getName() + "; screenshot " + png);
    }
}
