/*
 * Walks a student through sign-up from the launcher and checks what is stored and where the app
 * goes next. The helper openSignUp reaches the form, pick changes a spinner, and
 * fillDetailsAndSubmit fills the form and submits it. The single test reuses a user id that is
 * already registered, so the first submit is refused. The second submit, with a free id, must lead
 * through the splash screen to the home screen, store the chosen class, group and phone on the
 * in-process server, and open the intro pager.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import apiserver.Store;

import java.time.Duration;

import org.junit.Test;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;

public class SignUpActivityTest extends AppTest {

    /** From the launcher to the sign-up screen, as a student. */
    private SignUpActivity openSignUp() throws Exception {
        Activity access = next(launch(), AccessActivity.class);
        click(access, R.id.tvCreateNewAccPrompt);
        SignUpActivity signUp = next(access, SignUpActivity.class);
        click(signUp, R.id.tvStudent);
        // Idling the main looper runs the tasks queued by the clicks, so the student form is shown
        // before anyone reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return signUp;
    }

    private static void pick(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // A selection change reaches the spinner's listener only when the looper runs, so each
        // pick is idled before the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillDetailsAndSubmit(SignUpActivity signUp, String userId) {
        // The class page comes first; this click moves the form on to the detail fields typed
        // below.
        click(signUp, R.id.btnNextClassSU);
        shadowOf(Looper.getMainLooper()).idle();
        type(signUp, R.id.etUserName, userId);
        type(signUp, R.id.etFullName, "Rahim Uddin");
        type(signUp, R.id.etPhoneNumber, "01712345678");
        type(signUp, R.id.etPassword, "pass1234");
        type(signUp, R.id.etConfPassword, "pass1234");
        // Submitting without this agreement checkbox ticked would stop at the form instead of
        // reaching the server.
        click(signUp, R.id.accbAgreeAppTermsSU);
        click(signUp, R.id.btnSignUp);
    }

    @Test
    public void registerGoesHomeAndToTheIntro() throws Exception {
        // Registers "rahim" first, so the first submit below must come back with the taken-id
        // error.
        newUser("rahim", "other99");
        SignUpActivity signUp = openSignUp();
        pick(signUp, R.id.spnrClassSU, 4);   // SSC
        pick(signUp, R.id.spnrGroupSU, 1);   // Commerce
        pick(signUp, R.id.spnrClassSU, 3);   // Class 8, no group
        pick(signUp, R.id.spnrClassSU, 4);   // SSC again: the spinner still shows Commerce
        fillDetailsAndSubmit(signUp, "rahim");
        // The terms link opens its own screen, and next checks that this screen was started.
        click(signUp, R.id.tvTcSU);
        next(signUp, TermsAndConditions.class);
        EditText userId = signUp.findViewById(R.id.etUserName);
        waitUntil("the taken id's error", () -> userId.getError() != null
                && "This user id is already taken.".equals(userId.getError().toString()));

        // Only the id changes; every other field, including the kept group, is submitted again as
        // it was.
        type(signUp, R.id.etUserName, "rahim_10");
        click(signUp, R.id.btnSignUp);
        Activity splash = next(signUp, SplashScreen.class);
        // Advances 1800 ms of looper time so the splash screen's delayed start of the home screen
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        MainMenu home = next(splash, MainMenu.class);
        Store.User user = server.store.userByName("rahim_10");
        // The typed "01712345678" is stored as "8801712345678", with 88 in front, next to the
        // class and group values the spinners held at the second submit.
        assertEquals("Rahim Uddin 10 2 8801712345678",
                user.name + " " + user.cls + " " + user.group + " " + user.phone);

        Activity intro = next(home, HandbookActivity.class);
        ((ViewPager) intro.findViewById(R.id.vpIntro)).setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        Button done = intro.findViewById(R.id.btnSkipHandbook);
        assertEquals(intro.getString(R.string.done), done.getText().toString());
        done.performClick();
        assertEquals(true, intro.isFinishing());
    }
}
