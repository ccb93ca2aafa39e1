/*
 * Checks that the launcher's splash screen finishes without input and hands over to the home
 * screen. TestHost's server and lifecycle hooks are set up before the splash is built, and the
 * test then waits for the splash to finish. It requires at least two entries in the shared list
 * the splash fills, and prints a screenshot path of the screen that follows.
 */
package animation.effect.movie.maker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import animation.effect.movie.maker.MyApplication;
import animation.effect.movie.maker.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the launcher goes on by itself to the home screen, whose picture is written under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensHomeWithMoreApps() throws Exception {
        TestHost.startServer();
        TestHost.installLifecycle();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes on a delay or callback, so the test idles until it is finishing.
        TestHost.idleUntil(() -> splash.isFinishing());
        assertTrue(splash.isFinishing());
        // arrayList is static on the application and is filled while the splash runs.
        assertTrue(MyApplication.arrayList.size() >= 2);

        Activity home = TestHost.follow(splash, DashboardActivity.class);
        // The printed path points to the saved picture of the home screen.
        System.out.println("Started app, now on " + home.getClass().getName() + ", screen: " + TestHost.screenshot(home, "start"));
        assertEquals(DashboardActivity.class, home.getClass());
    }
}
