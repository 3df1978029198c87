/*
 * Checks notifications from the toolbar bell and from push delivery, against a fake forum server.
 * The first test opens the bell's list, taps the answer's notification and expects one fewer
 * unseen notification on the server, followed by the forum post with that id. The second test
 * answers a question after login and delivers the push. It then checks the system notification,
 * its channel name and the local unread count, and looks for the notification in the list.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.AccountApi;
import apiserver.ForumApi;
import apiserver.Store;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ForumDetailsActivity;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.activity.NotificationActivity;
import org.welletra.DurbinStudent.adapter.NotifAdapter;
import org.welletra.DurbinStudent.database.NotifStorage;

public class NotificationActivityTest extends ProfileAreaTest {

    /** The position of the notification with this title once the list shows it. */
    private int notification(RecyclerView list, String title) {
        // A one-slot array lets the lambda record the index. With several matches the last one
        // wins, and polling continues while no title contains the text.
        int[] at = {-1};
        waitUntil("the notification " + title, () -> {
            NotifAdapter adapter = (NotifAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++)
                if (adapter.getItem(i).getTitle().contains(title)) at[0] = i;
            return at[0] >= 0;
        });
        return at[0];
    }

    @Test
    public void bellListsNotificationsAndATapMarksItSeenAndOpensThePost() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        int question = ForumApi.ask(server, rafi, "Why is the sky blue?");
        ForumApi.answer(server, newUser("mina", "secret2"), question, "Because of Rayleigh scattering.");
        MainMenu home = logIn("rafi", "secret1");
        // Two notifications are unseen before the bell is opened. The list below shows a Welcome
        // one and one naming mina.
        assertEquals(2, AccountApi.unseenNotifications(server, rafi));

        click(home, R.id.rlNotifCountHolderToolbar);
        NotificationActivity notifications = next(home, NotificationActivity.class);
        RecyclerView list = notifications.findViewById(R.id.rvNotification);
        // Waiting for the Welcome entry first ensures the list has loaded before the answer's
        // position is looked up.
        notification(list, "Welcome");
        row(list, notification(list, "mina")).performClick();
        waitForToast("Marked as seen.");
        // Only the tapped notification is marked: the unseen count drops from 2 to 1.
        assertEquals(1, AccountApi.unseenNotifications(server, rafi));
        ForumDetailsActivity post = next(notifications, ForumDetailsActivity.class);
        // The post screen receives the question's id as its post_id extra.
        assertEquals(question, post.getIntent().getSerializableExtra("post_id"));
    }

    @Test
    public void pushIsStoredAndShownAsASystemNotification() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        int question = ForumApi.ask(server, rafi, "Why is the sky blue?");
        MainMenu home = logIn("rafi", "secret1");
        // The answer comes after login, so it reaches the running app only as a push.
        ForumApi.answer(server, newUser("mina", "secret2"), question, "Because of Rayleigh scattering.");
        deliverPushes(rafi);

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push yields exactly one system notification, on the channel named "Durbin Student".
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Durbin Student", manager.getNotificationChannel(shown.getChannelId()).getName().toString());
        // The local store counts 2 unread, the same number the server reported before any tap in
        // the first test.
        assertEquals(2, new NotifStorage(home).getUnreadNotifCount());

        click(home, R.id.rlNotifCountHolderToolbar);
        RecyclerView list = next(home, NotificationActivity.class).findViewById(R.id.rvNotification);
        notification(list, "mina");
    }
}
