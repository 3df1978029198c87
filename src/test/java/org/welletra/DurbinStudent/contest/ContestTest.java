/*
 * Drives the contest hub from the home screen through the contest list, registration and its
 * reminder alarm, a running contest and the rank list of a past contest. Each test logs a user in,
 * opens the hub, waits for the four contest cards and acts on one card by its fixed position.
 * Server state is seeded and read back through ContestApi and Store.User, and the contest page is
 * driven through ContestBridge. Network replies still pending after a test are cancelled so they
 * cannot reach the next test's app.
 */
package org.welletra.DurbinStudent.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apiserver.ContestApi;
import apiserver.Store;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ContestActivity;
import org.welletra.DurbinStudent.activity.ContestFightActivity;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.activity.RankListActivity;
import org.welletra.DurbinStudent.network.VolleySingleton;
import org.welletra.DurbinStudent.bridge.ContestBridge;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.fragments.ContestListFragment;
import org.welletra.DurbinStudent.services.ContestAlarmIntentService;

/** Contests and the contest-and-fight hub, from the app's start. */
public class ContestTest extends AppTest {

    // The cards, newest start first: private upcoming, upcoming, running, past.
    static final int PRIVATE = 0, UPCOMING = 1, RUNNING = 2, PAST = 3;

    /** Replies still on their way would reach the next test's app: drop them, as a killed process would. */
    @After
    public void dropRepliesOnTheirWay() {
        // The filter accepts every request, so nothing queued or in flight is delivered after the
        // test ends.
        VolleySingleton.getInstance(context()).getRequestQueue().cancelAll(request -> true);
    }

    /** The Contest tile of the home screen opens the hub. */
    public ContestFightActivity openHub(MainMenu home) throws Exception {
        RecyclerView tiles = home.findViewById(R.id.rvMainMenu);
        // The Contest tile is the third tile of the home grid, at adapter position 2.
        tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivIconMainMenu).performClick();
        return next(home, ContestFightActivity.class);
    }

    public static View tab(ContestFightActivity hub, Class<? extends Fragment> cls) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        // Fails the test when the hub holds no fragment of the asked class.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private RecyclerView contests(ContestFightActivity hub) {
        RecyclerView list = tab(hub, ContestListFragment.class).findViewById(R.id.rvContests);
        // Four cards means every contest has arrived, so the fixed positions in the constants can
        // be used.
        waitUntil("the contests", () -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    public static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling and idling first makes sure the card is laid out; without that the view holder
        // lookup can return null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static EditText editText(View view) {
        // Depth-first search returning the first EditText found, or null when the tree has none;
        // the code dialog's field has no id to look up.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static MaterialDialog latestMaterialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void hubShowsContestsAndTheirWinner() throws Exception {
        newUser("rafi", "secret1");
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        RecyclerView list = contests(hub);
        assertEquals("Fraction Sprint", text(card(list, UPCOMING), R.id.contest_name));
        assertEquals("30 min", text(card(list, UPCOMING), R.id.contest_duration));
        assertEquals("REGISTER", text(card(list, UPCOMING), R.id.register_button));
        assertEquals("Running", text(card(list, RUNNING), R.id.tvContestStatus));
        assertEquals("ENTER CONTEST", text(card(list, RUNNING), R.id.register_button));
        assertEquals(View.VISIBLE, card(list, PAST).findViewById(R.id.rank_list_button).getVisibility());

        View tab = tab(hub, ContestListFragment.class);
        waitUntil("the winner card", () -> tab.findViewById(R.id.flWinnerHolder).getVisibility() == View.VISIBLE);
        // Waiting 600 ms of looper time more lets the winner card finish before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Nadia Rahman", text(tab, R.id.tvWinnerName));
        assertEquals("Fraction Masters", text(tab, R.id.tvWinnerContest));
    }

    @Test
    public void registerForAContestAndGetItsReminder() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        RecyclerView list = contests(hub);
        // The upcoming contest starts with 5 registrations, so a successful registration makes it
        // 6.
        assertEquals("5", text(card(list, UPCOMING), R.id.contest_user));
        card(list, UPCOMING).findViewById(R.id.register_button).performClick();
        waitUntil("the registration", () -> "REGISTERED".equals(text(card(list, UPCOMING), R.id.register_button)));
        assertEquals("6", text(card(list, UPCOMING), R.id.contest_user));
        // Contest 2 is the upcoming card's contest, now recorded among the user's done contests.
        assertTrue(user.done("contest").contains(2));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Integer division truncates, so a reminder set two hours ahead reads as 119 or 120
        // minutes once a little time has passed.
        long inMinutes = (alarm.triggerAtTime - System.currentTimeMillis()) / 60000;
        assertTrue("reminder in " + inMinutes + " min", inMinutes >= 118 && inMinutes <= 120);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Runs the alarm's saved intent straight through the service, as the alarm firing would.
        Robolectric.buildIntentService(ContestAlarmIntentService.class, fired).create().handleIntent();

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // A notification channel has to exist under the reminder's channel id, or the notification
        // could not be shown.
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));
        assertEquals("Fraction Sprint", reminder.extras.getString(Notification.EXTRA_TITLE));
        Activity opened = start(shadowOf(reminder.contentIntent).getSavedIntent());
        assertTrue(opened instanceof ContestFightActivity);
        // The reminder's tap opens the hub on page 0, the contest list.
        assertEquals(0, ((ViewPager) opened.findViewById(R.id.vpContestFight)).getCurrentItem());
    }

    @Test
    public void registrationRules() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        RecyclerView list = contests(hub);

        card(list, PRIVATE).findViewById(R.id.register_button).performClick();
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(codeDialog.getWindow().getDecorView()).setText("WRONG");
        codeDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A wrong code registers nothing for private contest 3, and this is checked at once
        // because no registration request is sent.
        assertFalse(user.done("contest").contains(3));

        card(list, PRIVATE).findViewById(R.id.register_button).performClick();
        codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(codeDialog.getWindow().getDecorView()).setText("DS2026");
        codeDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil("the private registration", () -> user.done("contest").contains(3));

        waitUntil("the card", () -> "REGISTERED".equals(text(card(list, PRIVATE), R.id.register_button)));
        card(list, PRIVATE).findViewById(R.id.register_button).performClick();
        // A registered card answers the next press with a toast, and the user still holds exactly
        // one contest registration.
        assertEquals("You are already registered for this contest.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.done("contest").size());
    }

    @Test
    public void takeARunningContest() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        // Sets contest 1 to end 20 seconds from now, so the countdown and the end can be seen
        // within the test.
        ContestApi.endsIn(server, 1, 20);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        card(contests(hub), RUNNING).findViewById(R.id.register_button).performClick();
        ContestActivity contest = next(hub, ContestActivity.class);
        assertTrue(user.done("contest").contains(1));

        ContestBridge page = new ContestBridge(contest);
        waitUntil("the problems", () -> page.getProblemSetSize() == 3);
        assertTrue(page.getProblem(0).contains("frac{1}{2}"));
        // The page reports a running exam only once the problems are marked as loaded.
        page.setProblemLoaded(true);
        assertTrue(page.isExamRunning());
        String timer = text(contest, R.id.contest_time);
        // The timer may have ticked down already, so any value from 00:00 to 00:20 passes.
        assertTrue(timer, timer.matches("00:([01]\\d|20)"));   // at most the 20 seconds left
        page.setUserAnswer(0, 3);
        page.setUserAnswer(1, 2);
        // Answer indexes 0 and 1 map to problems 1 and 2 of contest 1, and each answer is saved on
        // the server as it is given.
        waitUntil("the answers", () -> ContestApi.answerOf(server, user, 1, 1) == 3 && ContestApi.answerOf(server, user, 1, 2) == 2);

        contest.onBackPressed();
        // Pressing back during the exam shows a dialog instead of leaving the contest.
        assertEquals("Thanks for Your Participation", latestMaterialDialog().getTitleView().getText().toString());
        assertFalse(contest.isFinishing());
        latestMaterialDialog().dismiss();

        // The countdown follows real time, so each round sleeps 200 ms and also advances the
        // looper; 150 rounds give up to 30 seconds.
        for (int i = 0; i < 150 && !"Contest Over".equals(text(contest, R.id.contest_time)); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals("Contest Over", text(contest, R.id.contest_time));
        assertTrue(page.isExamFinished());
        MaterialDialog prompt = latestMaterialDialog();
        assertEquals("Contest is over !", prompt.getTitleView().getText().toString());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the end prompt opens the rank list, which holds two entries.
        RankListActivity ranks = next(contest, RankListActivity.class);
        RecyclerView list = ranks.findViewById(R.id.rank_list);
        waitUntil("the rank list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pastContestShowsItsProblemsAndAnswers() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        // Records answer 4 for problem 2 of past contest 4, which appears as "selected":4 in the
        // second problem of the page.
        ContestApi.took(server, user, 4, 2, 4);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        card(contests(hub), PAST).findViewById(R.id.problems_button).performClick();
        ContestActivity contest = next(hub, ContestActivity.class);
        ContestBridge page = new ContestBridge(contest);
        waitUntil("the problems", () -> page.getProblemSetSize() == 4);
        assertTrue(page.getProblem(1).contains("\"selected\":4"));
        assertEquals("Contest Over", text(contest, R.id.contest_time));
        assertTrue(page.isExamFinished());

        // A finished contest must not raise the end prompt, even after 2 seconds, and back leaves
        // it at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        contest.onBackPressed();
        assertTrue(contest.isFinishing());
    }

    @Test
    public void rankListPaysTheRewardOnce() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        for (int problem = 1; problem <= 4; problem++)
            ContestApi.took(server, user, 4, problem, new int[]{0, 3, 1, 2, 4}[problem]);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        card(contests(hub), PAST).findViewById(R.id.rank_list_button).performClick();
        RankListActivity ranks = next(hub, RankListActivity.class);
        RecyclerView list = ranks.findViewById(R.id.rank_list);
        waitUntil("the rank list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        MaterialDialog congrats = latestMaterialDialog();
        assertEquals("1st", text(congrats.getCustomView(), R.id.rank_position));
        // Ranking first pays the reward, leaving 150 points both in the app's prefs and on the
        // server.
        assertEquals(150, UserPrefs.getUserPoints(ranks));
        assertEquals(150, user.points);
        congrats.getCustomView().findViewById(R.id.continue_button).performClick();
        assertFalse(congrats.isShowing());

        ranks.finish();
        card(contests(hub), PAST).findViewById(R.id.rank_list_button).performClick();
        RankListActivity again = next(hub, RankListActivity.class);
        RecyclerView list2 = again.findViewById(R.id.rank_list);
        waitUntil("the rank list again", () -> list2.getAdapter() != null && list2.getAdapter().getItemCount() == 3);
        // On the second visit the latest dialog is still the first one, so no congratulation is
        // shown again and the points stay at 150.
        assertEquals(congrats, latestMaterialDialog());
        assertEquals(150, UserPrefs.getUserPoints(again));
        assertEquals(150, user.points);
    }
}
