/*
 * Opens the About, FAQ and Feedback screens from the login screen's drawer, before any login. The
 * tests read the about texts, count and expand the FAQ rows, and send feedback to the fake server.
 * The feedback test checks the server's stored count.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import apiserver.AccountApi;

import java.time.Duration;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.AboutUsActivity;
import org.welletra.DurbinStudent.activity.AccessActivity;
import org.welletra.DurbinStudent.activity.FAQActivity;
import org.welletra.DurbinStudent.activity.FeedbackActivity;
import org.welletra.DurbinStudent.model.FaqItem;

/** About, FAQ and Feedback: the drawer opens them for everyone, before logging in too. */
public class InfoPagesTest extends ProfileAreaTest {

    private Activity loginScreen() throws Exception {
        // launch() starts the app, and the next started screen is AccessActivity, the login
        // screen, so no user is logged in.
        return next(launch(), AccessActivity.class);
    }

    @Test
    public void aboutPageDescribesTheApp() throws Exception {
        AboutUsActivity about = drawer(loginScreen(), R.id.drawerAbout, AboutUsActivity.class);
        idle();
        assertEquals(about.getString(R.string.app_name_bn), text(about, R.id.tvAppName));
        assertEquals(about.getString(R.string.about_durbin_app_bn), text(about, R.id.tvAboutDurbinApp));
    }

    @Test
    public void faqListsTheQuestionsAndOpensAnAnswer() throws Exception {
        FAQActivity faq = drawer(loginScreen(), R.id.drawerFaq, FAQActivity.class);
        ListView list = faq.findViewById(R.id.lvFaq);
        // The adapter holds seven questions. Item 6, the seventh, begins with the Bengali digit
        // seven followed by " - ", four characters in all.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("৭ - ", ((FaqItem) list.getAdapter().getItem(6)).getQuestion().substring(0, 4));

        waitUntil("the list's rows", () -> {
            // Each poll moves the clock about one frame, so the ListView gets to lay out its rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            return list.getChildCount() > 0;
        });
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.faq_content).getVisibility());
        list.getChildAt(0).performClick();
        // Half a second lets the row's expansion finish before its answer is checked for VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.faq_content).getVisibility());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        FeedbackActivity feedback = drawer(loginScreen(), R.id.drawerFeedback, FeedbackActivity.class);
        ((Spinner) feedback.findViewById(R.id.spnrFeedbackType)).setSelection(1);
        click(feedback, R.id.btnSendFeedback);
        // A send with an empty text reaches no server: the feedback count stays 0.
        assertEquals(0, AccountApi.size(server, "feedback"));
        type(feedback, R.id.etFeedback, "The forum should show pictures bigger.");
        click(feedback, R.id.btnSendFeedback);
        waitForToast("Thanks for your feedback!");
        assertEquals(1, AccountApi.size(server, "feedback"));
    }
}
