/*
 * Drives the login screen, reached from the launcher, against the in-process server. One test
 * checks the screen's own input checks, then a server refusal shown on the password field, then a
 * good login that stores the token and name and goes through the splash screen to the home screen.
 * Another uses the forgot-password dialog for an unknown and a known user id. The last takes the
 * guest path and checks that a screen needing a login sends the user back to this one.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.Store;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;

public class AccessActivityTest extends AppTest {

    /**
     * Returns the error text set on the field, or null when it has none.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void logInCatchesShortInputAndShowsServerErrorOnTheField() throws Exception {
        // The user is added on the server before launch so that the later login can succeed.
        Store.User user = newUser("mina", "secret1");
        Activity access = next(launch(), AccessActivity.class);

        type(access, R.id.etUserName, "m");
        type(access, R.id.etPassword, "secret1");
        click(access, R.id.btnAccess);
        // A one-letter user name is refused by the screen itself; the error is asserted right
        // after the click, with no waiting for the looper.
        assertEquals("User name is not correct!", error(access, R.id.etUserName));
        type(access, R.id.etUserName, "mina");
        type(access, R.id.etPassword, "abc");
        click(access, R.id.btnAccess);
        // A three-letter password also fails the local minimum of 4.
        assertEquals("Password length must be minimum 4!", error(access, R.id.etPassword));

        type(access, R.id.etPassword, "wrong1");
        click(access, R.id.btnAccess);
        // This password passes the local checks, so the refusal comes from the server; waitUntil
        // runs the looper until the reply is put on the field.
        waitUntil("the server's error", () -> "The password is wrong.".equals(error(access, R.id.etPassword)));
        // After the refusal no new screen is started.
        assertNull(shadowOf(access).getNextStartedActivity());

        type(access, R.id.etPassword, "secret1");
        click(access, R.id.btnAccess);
        Activity splash = next(access, SplashScreen.class);
        // The stored token is the one the server made for this user, and the full name is the one
        // newUser gave.
        assertEquals(user.token, UserPrefs.getApiToken(context()));
        assertEquals("Test mina", UserPrefs.getFullName(context()));
        // The splash screen waits its time before opening the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        next(splash, MainMenu.class);
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        newUser("mina", "secret1");
        Activity access = next(launch(), AccessActivity.class);
        click(access, R.id.tvForgetPasswordAccess);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText userId = dialog.findViewById(R.id.etUserNameForgetPwdRetDialog);
        TextView message = dialog.findViewById(R.id.tvMsgPwdRetDialog);

        userId.setText("nobody");
        dialog.findViewById(R.id.btnPwdRetDialog).performClick();
        // The dialog's message field shows the server's reply for an id it does not know.
        waitUntil("the server's refusal", () -> "No account has this user id.".equals(message.getText().toString()));

        userId.setText("mina");
        dialog.findViewById(R.id.btnPwdRetDialog).performClick();
        // For a known id the message field gets the server's answer, and a toast also appears.
        waitUntil("the server's answer", () -> message.getText().toString().startsWith("No new password is sent"));
        assertEquals("New password is sent to your registered number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestExploresHomeButIsSentToLogInForOtherScreens() throws Exception {
        Activity access = next(launch(), AccessActivity.class);
        click(access, R.id.tvExploreAsGuestAccess);
        MainMenu home = next(access, MainMenu.class);
        // The login screen closes behind the guest's home screen, and no login is stored.
        assertTrue(access.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(context()));
        // A guest gets no notification count on the toolbar.
        assertEquals(View.GONE, home.findViewById(R.id.rlNotifCountHolderToolbar).getVisibility());

        // Tile 2 opens the contest screen, which closes at once for a guest, shows the toast and
        // opens the login screen.
        MainMenuTest.clickTile(home, 2);
        Activity contest = next(home, ContestFightActivity.class);
        assertTrue(contest.isFinishing());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        next(contest, AccessActivity.class);
    }
}
