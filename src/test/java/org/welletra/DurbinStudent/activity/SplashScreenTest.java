/*
 * Checks where the launcher's splash screen leads: to the access screen when nobody is logged in,
 * and to the home screen after a log-in. A further test leaves the splash before its delay has
 * passed and requires that nothing is started until the splash is resumed and the delay runs out
 * again.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.welletra.DurbinStudent.AppTest;

public class SplashScreenTest extends AppTest {

    @Test
    public void launcherGoesToAccessWhenLoggedOut() throws Exception {
        Activity launcher = launch();
        assertTrue(launcher instanceof SplashScreen);
        next(launcher, AccessActivity.class);
    }

    @Test
    public void splashLeftEarlyOpensNothingUntilItIsBack() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Stopping the splash before the 1800 ms wait has elapsed; the idle that follows would
        // otherwise let it start the next screen.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        // getNextStartedActivity returns null when nothing was started, so this proves the stopped
        // splash held back the start.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Once back in front, the splash gets a fresh 1800 ms wait and only then opens the access
        // screen.
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        next(splash.get(), AccessActivity.class);
    }

    @Test
    public void launcherGoesToMainMenuWhenLoggedIn() throws Exception {
        newUser("rafi", "secret1");
        // Logging in first stores the session, so a second launch skips the access screen.
        MainMenu home = logIn("rafi", "secret1");
        next(launch(), MainMenu.class);

    }
}
