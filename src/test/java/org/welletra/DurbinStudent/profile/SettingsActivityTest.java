/*
 * Sets three choices on the settings screen: English, instant notifications off and images off. It
 * then checks each choice where the app reads it. The FAQ list comes in English, a forum answer
 * pushed to rafi is stored but posts no system notification, and another user's cover picture is
 * not fetched on a profile opened from the forum.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ForumApi;
import apiserver.Store;

import java.time.Duration;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.FAQActivity;
import org.welletra.DurbinStudent.activity.ForumActivity;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.activity.OtherProfile;
import org.welletra.DurbinStudent.activity.SettingsActivity;
import org.welletra.DurbinStudent.database.NotifStorage;
import org.welletra.DurbinStudent.model.FaqItem;

public class SettingsActivityTest extends ProfileAreaTest {

    @Test
    public void choicesTakeEffectWhereTheAppReadsThem() throws Exception {
        Store.User rafi = newUser("rafi", "secret1");
        // ask returns the question's id, which mina's answer later needs.
        int question = ForumApi.ask(server, rafi, "Why is the sky blue?");
        Store.User mina = newUser("mina", "secret2");
        mina.banner = server.hostUrl() + "/files/pictures/cover.png";
        ForumApi.ask(server, mina, "How do I add one half and one third?");
        MainMenu home = logIn("rafi", "secret1");
        SettingsActivity settings = drawer(home, R.id.drawerSettings, SettingsActivity.class);
        assertEquals("App version : 2.5.15", text(settings, R.id.tvVersion));
        click(settings, R.id.rbEnLangSettings);
        click(settings, R.id.rbInstNotifOffSettings);
        click(settings, R.id.rbImageOffSettings);

        ListView faq = drawer(settings, R.id.drawerFaq, FAQActivity.class).findViewById(R.id.lvFaq);
        assertEquals("1 - What is Durbin Student?", ((FaqItem) faq.getAdapter().getItem(0)).getQuestion());

        ForumApi.answer(server, mina, question, "Because of Rayleigh scattering.");
        deliverPushes(rafi);
        // No notification reaches the system tray. The stored unread count is polled for instead
        // of asserted, because it may be written after this point.
        assertEquals(0, shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        waitUntil("the stored notification", () -> new NotifStorage(settings).getUnreadNotifCount() == 2);

        // mina's cover picture, never loaded on this phone, is not fetched
        ForumActivity forum = openForum(home);
        RecyclerView questions = forum.findViewById(R.id.rvMyClassPosts);
        // A one-element array lets the lambda write back the row index it finds, since a lambda
        // can capture only effectively final locals.
        int[] at = {-1};
        waitUntil("mina's question", () -> (at[0] = OtherProfileTest.indexOf(questions, "one half")) >= 0);
        row(questions, at[0]).findViewById(R.id.ivUserPostItem).performClick();
        OtherProfile profile = next(forum, OtherProfile.class);
        // Waiting for the profile's details ensures the screen has loaded before the cover is
        // judged.
        waitUntil("mina's details", () -> text(profile, R.id.tvClassGroupProfile).equals("Class 8"));
        ImageView cover = profile.findViewById(R.id.ivCoverProfile);
        // Fifty rounds of 20 ms, about one second of both main-looper time and wall time, give any
        // picture load that had started the chance to finish. Without this, the assert below could
        // pass only because it ran too early.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertFalse(ZoomableImageActivityTest.showsCover(cover));
    }
}
