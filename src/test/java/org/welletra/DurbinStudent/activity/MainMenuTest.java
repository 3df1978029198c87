/*
 * Checks the home screen after login and logging out from its drawer. The first test seeds the
 * server user's points and done lists. It then waits until the app has copied the counts, FCM
 * token, rules and unseen-notification count from the server, and checks the drawer's name, class
 * and points. After that it taps each tile in turn. The second test logs out through the drawer
 * and checks that the session's prefs and notifications are gone and that a fresh launch lands on
 * the access screen.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.AccountApi;
import apiserver.Store;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.NotifStorage;
import org.welletra.DurbinStudent.database.RuleStorage;
import org.welletra.DurbinStudent.host.ShadowFirebaseInstanceId;

public class MainMenuTest extends AppTest {

    /** Taps the icon of the home screen's tile at the position. */
    static void clickTile(MainMenu home, int position) {
        // Only bound tiles have a view holder; the position is the adapter's order of tiles.
        RecyclerView tiles = home.findViewById(R.id.rvMainMenu);
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivIconMainMenu).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void openDrawer(MainMenu home) {
        // The toolbar's home item is what opens the drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = home.getWindow().getDecorView();   // a frame, which ends the drawer's slide
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs the work queued by the drawn frame, so the drawer reports itself open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) home.findViewById(R.id.dlBase)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void homeShowsCountsBellDrawerAndOpensEachTile() throws Exception {
        // The server user is seeded before logIn, so the first sync brings these values.
        Store.User user = newUser("mina", "secret1");
        user.points = 345;
        user.done("news").addAll(Arrays.asList(1, 2));
        user.done("problem").addAll(Arrays.asList(1, 2, 3));
        user.done("career").add(1);
        user.done("versity").add(4);
        MainMenu home = logIn("mina", "secret1");

        // The news count arriving shows the sync ran; the other counts come with it.
        waitUntil("the counts", () -> UserPrefs.getMenuNewsSeen(context()) == 2);
        assertEquals(3, UserPrefs.getMenuSSSolved(context()));
        // The career and university lists share one count here: 1 done of each gives 2.
        assertEquals(2, UserPrefs.getMenuCareerSeen(context()) + UserPrefs.getMenuUniSeen(context()));
        assertEquals(AccountApi.size(server, "news"), UserPrefs.getMenuNewsTotal(context()));
        assertEquals(AccountApi.size(server, "problems"), UserPrefs.getMenuSSTotal(context()));
        waitUntil("the FCM token", () -> ShadowFirebaseInstanceId.TOKEN.equals(user.fcm));
        waitUntil("the rules", () -> new RuleStorage(context()).rules().size() == AccountApi.size(server, "rules"));

        // The bell must show the server's count of this user's unseen notifications.
        int unseen = AccountApi.unseenNotifications(server, user);
        View bell = home.findViewById(R.id.rlNotifCountHolderToolbar);
        assertEquals(View.VISIBLE, bell.getVisibility());
        waitUntil("the bell's count", () -> text(bell, R.id.tvNotifCountToolbar).equals(String.valueOf(unseen)));

        openDrawer(home);
        assertEquals("Test mina", text(home.getWindow().getDecorView(), R.id.tvUserNameDrawer));
        assertEquals("Class 8", text(home.getWindow().getDecorView(), R.id.tvUserClassDrawer));
        assertEquals("345", text(home.getWindow().getDecorView(), R.id.tvPointCount));

        // The order of screens follows the tiles' order in the menu.
        Class<?>[] screens = {CareerListActivity.class, SSSubjectListSliding.class, ContestFightActivity.class,
                ForumActivity.class, NewsListActivityMatVpLib.class, TutorialList.class};
        for (int i = 0; i < screens.length; i++) {
            clickTile(home, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The third tile's screen is also started, to check it stays open for this user.
            if (i == 2) assertFalse(start(started).isFinishing());
        }
    }

    @Test
    public void logOutFromTheDrawerEndsTheSession() throws Exception {
        newUser("mina", "secret1");
        MainMenu home = logIn("mina", "secret1");
        // The wait makes sure there are unread notifications for logout to clear.
        waitUntil("the notifications", () -> new NotifStorage(context()).getUnreadNotifCount() > 0);
        openDrawer(home);
        click(home, R.id.drawerLogOut);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        next(home, AccessActivity.class);
        assertFalse(UserPrefs.isLoggedIn(context()));
        assertEquals("", UserPrefs.getApiToken(context()));
        assertEquals(0, new NotifStorage(context()).getUnreadNotifCount());
        // A new launch after logout must go to the access screen, not the home screen.
        next(launch(), AccessActivity.class);
    }
}
