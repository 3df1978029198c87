package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.welletra.DurbinStudent.AppTest;

public class SplashScreenTest extends AppTest {

    @Test
    public void launcherGoesToAccessWhenLoggedOut() throws Exception {
        Activity launcher = launch();
        assertTrue(launcher instanceof SplashScreen);
        next(launcher, AccessActivity.class);
    }

    @Test
    public void launcherGoesToMainMenuWhenLoggedIn() throws Exception {
        newUser("rafi", "secret1");
        MainMenu home = logIn("rafi", "secret1");
        next(launch(), MainMenu.class);

    }
}
