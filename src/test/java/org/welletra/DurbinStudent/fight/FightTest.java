/*
 * Drives the quiz-fight screens end to end under Robolectric against the in-process server. Each
 * test seeds users and fights through FightApi, logs in, opens the contest-and-fight hub from the
 * third main-menu tile and follows the screens the app starts from there. Server replies arrive on
 * other threads, so checks poll with waitUntil, while the main looper is idled or moved forward by
 * fixed durations to fire the app's timers. Tests hand recorded pushes to the app with
 * deliverPushes, and startedByPush then takes the activity that delivery launched. The @After hook
 * empties the shared Volley queue between tests.
 */
package org.welletra.DurbinStudent.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.welletra.DurbinStudent.contest.ContestTest.card;
import static org.welletra.DurbinStudent.contest.ContestTest.tab;
import static org.welletra.DurbinStudent.contest.ContestTest.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apiserver.FightApi;
import apiserver.Store;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ContestFightActivity;
import org.welletra.DurbinStudent.activity.FightAcceptActivity;
import org.welletra.DurbinStudent.activity.FightActivity;
import org.welletra.DurbinStudent.activity.FightReadyActivity;
import org.welletra.DurbinStudent.activity.HeroListActivity;
import org.welletra.DurbinStudent.activity.LeaderListActivity;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.activity.MyFightsActivity;
import org.welletra.DurbinStudent.activity.NewFightsActivity;
import org.welletra.DurbinStudent.activity.OtherProfile;
import org.welletra.DurbinStudent.network.VolleySingleton;
import org.welletra.DurbinStudent.bridge.FightBridge;
import org.welletra.DurbinStudent.config.FightState;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.fragments.FightListFragment;
import org.welletra.DurbinStudent.host.ShadowFirebaseInstanceId;
import org.welletra.DurbinStudent.host.ShadowGoogleApiAvailability;

/** Quiz fights and the hub's fight tab, from the app's start. */
@Config(shadows = {ShadowFirebaseInstanceId.class, ShadowGoogleApiAvailability.class})
public class FightTest extends AppTest {

    /** Replies still on their way would reach the next test's app: drop them, as a killed process would. */
    @After
    public void dropRepliesOnTheirWay() {
        // The filter accepts every request, so each pending one in the singleton's queue is
        // cancelled, whatever its tag.
        VolleySingleton.getInstance(context()).getRequestQueue().cancelAll(request -> true);
    }

    // Clicks the icon of the tile at adapter position 2, the third tile; that holder must already
    // be laid out, or findViewHolderForAdapterPosition gives null and the click throws.
    private ContestFightActivity openHub(MainMenu home) throws Exception {
        RecyclerView tiles = home.findViewById(R.id.rvMainMenu);
        tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivIconMainMenu).performClick();
        return next(home, ContestFightActivity.class);
    }

    // Moves the hub's pager to its second page, then idles the main looper so the page's fragment
    // is created before tab looks up the FightListFragment's view.
    private static View fightsTab(ContestFightActivity hub) {
        ((ViewPager) hub.findViewById(R.id.vpContestFight)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return tab(hub, FightListFragment.class);
    }

    // Shared by the throw-fight, my-fights, heroes and leaders tests: the fights tab must show its
    // floating action menu before one of its buttons is clicked, and the screen that click starts
    // is returned.
    private <T extends Activity> T fromMenu(ContestFightActivity hub, int button, Class<T> screen) throws Exception {
        View tab = fightsTab(hub);
        assertTrue(tab.findViewById(R.id.famFight).isShown());
        tab.findViewById(button).performClick();
        return next(hub, screen);
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    // Waits for an adapter holding exactly count items, so a list with more rows keeps waiting;
    // count 0 therefore waits for the list to empty.
    private void waitForCount(RecyclerView list, int count) {
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    // The same picker list first shows subjects, then chapters, and only a chapter row holds
    // chapter_item; a holder not laid out yet counts as no chapters.
    private static boolean hasChapters(RecyclerView picker) {
        RecyclerView.ViewHolder row = picker.findViewHolderForAdapterPosition(0);
        return row != null && row.itemView.findViewById(R.id.chapter_item) != null;
    }

    /** The activity that the app's messaging service started. */
    private <T extends Activity> T startedByPush(Class<T> screen) throws Exception {
        // Each call consumes the next start recorded on the application, so calls must follow the
        // order in which pushes launched screens; the class name check fails the test if another
        // screen came first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return screen.cast(start(intent));
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Lets real seconds pass while the app's handlers run. */
    private void live(double seconds) throws InterruptedException {
        // Each step sleeps 200 ms of wall clock and advances the looper by the same 200 ms, so
        // server threads and app timers move together; there are seconds * 5 steps, so live(1)
        // runs five and live(0.1) runs one, since 0 < 0.5 but 1 is not.
        for (int i = 0; i < seconds * 5; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The 10..1 countdown of the ready screen, then the fight. */
    private FightActivity countdown(FightReadyActivity ready) throws Exception {
        // Eleven seconds of looper time run the ten one-second ticks; the text must rest on "1"
        // when the fight screen starts, and FightBridge then marks its problem as loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("1", text(ready, R.id.countdown));
        FightActivity fight = next(ready, FightActivity.class);
        new FightBridge(fight).setProblemLoaded(true);
        return fight;
    }

    @Test
    public void hubShowsFightsAndTheirWinners() throws Exception {
        // One played fight and one still open; the list must show the open one first with an
        // Accept button and the played one with the acceptor's win icon.
        Store.User me = newUser("rafi", "secret1"), other = newUser("mina", "secret1");
        FightApi.played(server, other, me, 1, 1, 3);
        FightApi.thrown(server, other, 2);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        View tab = fightsTab(hub);
        RecyclerView rows = tab.findViewById(R.id.rvContests);
        waitForCount(rows, 2);
        assertEquals("OPEN", text(card(rows, 0), R.id.tvStatusFight));
        assertEquals("Accept", text(card(rows, 0), R.id.btnAcceptFight));
        assertEquals(View.VISIBLE, card(rows, 1).findViewById(R.id.ivWinAcceptorFight).getVisibility());
        // The winner card fills in after the list, so its visibility is awaited, then 600 ms more
        // pass before the name is read; the name must be one of three seeded student names, since
        // the test does not fix which one is shown.
        waitUntil("the winner card", () -> tab.findViewById(R.id.flWinnerHolder).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(java.util.Arrays.asList("Farhan Kabir", "Nadia Rahman", "Tanvir Hasan").contains(text(tab, R.id.tvWinnerName)));
    }

    @Test
    public void acceptAFightAndStartItOnTheChallengersConfirmation() throws Exception {
        Store.User me = newUser("rafi", "secret1"), other = newUser("mina", "secret1");
        // thrown returns the new fight's id, used to read the fight's state string from the
        // server.
        int fightId = FightApi.thrown(server, other, 1);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        RecyclerView rows = fightsTab(hub).findViewById(R.id.rvContests);
        waitForCount(rows, 1);
        card(rows, 0).findViewById(R.id.btnAcceptFight).performClick();
        FightReadyActivity ready = next(hub, FightReadyActivity.class);
        // The state "locked <my id>" shows the acceptance reached the server; waiting for it keeps
        // the creator's answer from arriving before the acceptance.
        waitUntil("the acceptance", () -> ("locked " + me.id).equals(FightApi.state(server, fightId)));
        assertEquals("1", other.pushes.get(0).get("type"));

        // The creator confirms on the server, the resulting push is handed to the app, and one
        // second of looper time lets the ready screen show its panel before the countdown.
        FightApi.creatorAnswers(server, fightId, true);
        deliverPushes(me);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, ready.findViewById(R.id.ready_panel).getVisibility());
        FightActivity fight = countdown(ready);
        assertEquals("Test mina", text(fight, R.id.creator_name));
        assertEquals("Test rafi", text(fight, R.id.acceptor_name));
    }

    @Test
    public void acceptedFightEndsOnRejectionAndAWaitAgainRunsOut() throws Exception {
        Store.User me = newUser("rafi", "secret1"), other = newUser("mina", "secret1");
        int fightId = FightApi.thrown(server, other, 1);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        RecyclerView rows = fightsTab(hub).findViewById(R.id.rvContests);
        waitForCount(rows, 1);
        card(rows, 0).findViewById(R.id.btnAcceptFight).performClick();
        FightReadyActivity ready = next(hub, FightReadyActivity.class);
        waitUntil("the acceptance", () -> ("locked " + me.id).equals(FightApi.state(server, fightId)));
        // A refusal instead: the ready screen must toast, finish, and leave the fight open again
        // on the server.
        FightApi.creatorAnswers(server, fightId, false);
        deliverPushes(me);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Challenger has Rejected the Fight.", ShadowToast.getTextOfLatestToast());
        assertTrue(ready.isFinishing());
        assertEquals("open 0", FightApi.state(server, fightId));

        // accepted again, the fight waits for its creator's answer until the wait runs out
        int toasts = ShadowToast.shownToastCount();
        card(rows, 0).findViewById(R.id.btnAcceptFight).performClick();
        FightReadyActivity again = next(hub, FightReadyActivity.class);
        // A second push to the creator shows the second acceptance reached the server.
        waitUntil("the second acceptance", () -> other.pushes.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(again.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // 3 + 65 = 68 s of looper time in all: the wait runs out within that span, the screen
        // finishes and the app cancels its acceptance, which reopens the fight and sends the
        // creator one more push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(again.isFinishing());
        waitUntil("the cancel", () -> "open 0".equals(FightApi.state(server, fightId)));
        assertEquals("2", other.pushes.get(other.pushes.size() - 1).get("type"));
    }

    @Test
    public void answerAnAcceptance() throws Exception {
        Store.User me = newUser("rafi", "secret1"), other = newUser("mina", "secret1");
        int fightId = FightApi.thrown(server, me, 1);
        logIn("rafi", "secret1");

        FightApi.acceptorAnswers(server, fightId, other);
        deliverPushes(me);
        FightAcceptActivity asked = startedByPush(FightAcceptActivity.class);
        assertEquals("Test mina", text(dialog().getCustomView(), R.id.username));
        // The negative button refuses: the fight must reopen, the screen close, and the acceptor
        // get a push.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        waitUntil("the rejection", () -> "open 0".equals(FightApi.state(server, fightId)));
        waitUntil("the screen closed", asked::isFinishing);
        assertEquals("4", other.pushes.get(0).get("type"));

        // Two acceptor events queued before one delivery, the second with no acceptor; the screen
        // the first one starts must finish on its own within a second.
        FightApi.acceptorAnswers(server, fightId, other);
        FightApi.acceptorAnswers(server, fightId, null);
        deliverPushes(me);
        FightAcceptActivity cancelled = startedByPush(FightAcceptActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(cancelled.isFinishing());

        FightApi.acceptorAnswers(server, fightId, other);
        deliverPushes(me);
        FightAcceptActivity accepted = startedByPush(FightAcceptActivity.class);
        // The positive button starts the fight: the server state names the acceptor and the ready
        // screen's countdown runs into the fight.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        FightReadyActivity ready = next(accepted, FightReadyActivity.class);
        assertEquals("started " + other.id, FightApi.state(server, fightId));
        assertEquals("3", other.pushes.get(other.pushes.size() - 1).get("type"));
        countdown(ready);
    }

    /** Picks the first subject and its first chapter in the new-fight panel. */
    private void pickChapter(RecyclerView picker) {
        // The picker first lists two subjects; after the first subject is clicked the same list
        // swaps to chapters, and clicking a chapter throws the fight.
        waitForCount(picker, 2);
        card(picker, 0).findViewById(R.id.subject_item).performClick();
        waitUntil("the chapters", () -> hasChapters(picker));
        card(picker, 0).findViewById(R.id.chapter_item).performClick();
    }

    /** A fight thrown, its acceptance answered and the fight played with the bot that the server pairs 45 s after the fight is thrown. */
    @Test
    public void throwAFightThenPlayItAgainstTheBotPairedAfter45Seconds() throws Exception {
        Store.User me = newUser("rafi", "secret1"), other = newUser("mina", "secret1");
        // Fight ids are consecutive: othersFight + 1 is my first fight, the other student's second
        // throw is + 2 and my second fight is + 3.
        int othersFight = FightApi.thrown(server, other, 2);
        FightApi.lasting(server, 5);
        NewFightsActivity screen = fromMenu(openHub(logIn("rafi", "secret1")), R.id.btnThrowFight, NewFightsActivity.class);
        RecyclerView open = list(screen, R.id.new_fight_list), picker = list(screen, R.id.item_list);
        waitForCount(open, 1);
        pickChapter(picker);
        waitForCount(open, 2);
        assertEquals("open 0", FightApi.state(server, othersFight + 1));
        // My own open fight offers Delete instead of Accept; confirming the dialog must mark it
        // deleted on the server.
        assertEquals("Delete", text(card(open, 0), R.id.accept_button));
        card(open, 0).findViewById(R.id.accept_button).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitForCount(open, 1);
        assertEquals("deleted 0", FightApi.state(server, othersFight + 1));
        FightApi.thrown(server, other, 1); // the other student throws again: the first fight is gone
        // Ten seconds of looper time let the screen's delayed work refresh the open list, which
        // must then be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitForCount(open, 0);

        click(screen, R.id.new_fight_btn);
        pickChapter(picker);
        waitForCount(open, 1);
        int fightId = othersFight + 3;
        long thrown = System.currentTimeMillis();
        // Waits in real time, in steps of 100 ms up to 600 steps (60 s), for the server's push;
        // the bot is paired only after 45 s, and the integer division drops the fraction, so 44
        // 900 ms counts as 44 and passes.
        for (int i = 0; i < 600 && me.pushes.isEmpty(); i++) Thread.sleep(100);
        assertTrue((System.currentTimeMillis() - thrown) / 1000 >= 44);

        deliverPushes(me);
        FightAcceptActivity asked = startedByPush(FightAcceptActivity.class);
        assertEquals("Sumaiya Akter", text(dialog().getCustomView(), R.id.username));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        FightActivity fight = countdown(next(asked, FightReadyActivity.class));
        FightBridge page = new FightBridge(fight);
        // The fight page reports its problem set through FightBridge; four problems are answered
        // with the values in right.
        waitUntil("the problems", () -> page.getProblemSetSize() == 4);
        assertTrue(page.isExamRunning());
        int[] right = {3, 1, 2, 4};
        for (int q = 0; q < 4; q++) page.setUserAnswer(q, right[q]);
        waitUntil("the bot's answers", () -> !me.pushes.isEmpty());
        // The bot's answer count is the second space-separated field of the server's answered
        // string, compared once my four answers are counted.
        int botAnswers = Integer.parseInt(FightApi.answered(server, fightId).split(" ")[1]);
        deliverPushes(me);
        waitUntil("my answers counted", () -> new FightState(fight, fightId).getCreatorCount() == 4);
        assertEquals(botAnswers, new FightState(fight, fightId).getAcceptorCount());

        // Up to 100 one-second live steps until the result dialog shows; either point total is
        // accepted, and the stored preference must match the server's figure.
        for (int i = 0; i < 100 && !dialog().isShowing(); i++) live(1);
        assertTrue(dialog().isShowing());
        assertTrue(me.points == 110 || me.points == 105);
        assertEquals(me.points, UserPrefs.getUserPoints(fight));
        assertEquals("20.0", text(fight, R.id.creator_name));
    }

    @Test
    public void myFightsListAndOpenAFinishedFight() throws Exception {
        Store.User me = newUser("rafi", "secret1"), other = newUser("mina", "secret1");
        FightApi.played(server, me, other, 1, 3, 1);
        MyFightsActivity mine = fromMenu(openHub(logIn("rafi", "secret1")), R.id.btnMyFights, MyFightsActivity.class);
        RecyclerView rows = list(mine, R.id.fight_history_list);
        waitForCount(rows, 1);
        // a rotation: the retained history and its rows go to the new screen, whose taps they answer
        Fragment history = mine.getSupportFragmentManager().findFragmentByTag("fight_history");
        mine.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        mine = (MyFightsActivity) history.getActivity();
        rows = list(mine, R.id.fight_history_list);
        assertEquals("Win", text(card(rows, 0), R.id.label_verdict));
        card(rows, 0).findViewById(R.id.fight_wrapper).performClick();
        FightActivity fight = next(mine, FightActivity.class);
        new FightBridge(fight).setProblemLoaded(true);
        // Up to 50 live steps of 0.1 s until the final score is drawn; then the countdown reads
        // "Over" and the creator's trophy shows.
        for (int i = 0; i < 50 && !"13.75".equals(text(fight, R.id.creator_name)); i++) live(0.1);
        assertEquals("Over", text(fight, R.id.countdown));
        assertEquals(View.VISIBLE, fight.findViewById(R.id.creator_trophy).getVisibility());

        // The avatar tap uses a row of the recreated screen, so the start must be recorded on that
        // screen.
        card(rows, 0).findViewById(R.id.avatar).performClick();
        assertEquals(OtherProfile.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherPairsFinishedFightOpensFromTheHub() throws Exception {
        // A third student watches a fight between two others, opening it by tapping the card
        // itself rather than a button.
        Store.User mina = newUser("mina", "secret1"), joy = newUser("joy", "secret1");
        newUser("rafi", "secret1");
        FightApi.played(server, mina, joy, 1, 1, 3);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        RecyclerView rows = fightsTab(hub).findViewById(R.id.rvContests);
        waitForCount(rows, 1);
        card(rows, 0).performClick();
        FightActivity fight = next(hub, FightActivity.class);
        new FightBridge(fight).setProblemLoaded(true);
        for (int i = 0; i < 50 && !"13.75".equals(text(fight, R.id.acceptor_name)); i++) live(0.1);
        assertEquals("1.25", text(fight, R.id.creator_name));
        assertEquals("Over", text(fight, R.id.countdown));
        assertEquals(View.VISIBLE, fight.findViewById(R.id.acceptor_trophy).getVisibility());
    }

    @Test
    public void heroesAndLeadersOfTheClass() throws Exception {
        Store.User me = newUser("rafi", "secret1"), other = newUser("mina", "secret1");
        FightApi.played(server, me, other, 1, 3, 1);
        ContestFightActivity hub = openHub(logIn("rafi", "secret1"));
        // fromMenu is called twice on the same hub; each call sets the pager to the fights tab
        // again before clicking.
        HeroListActivity heroes = fromMenu(hub, R.id.btnHeroes, HeroListActivity.class);
        RecyclerView rows = list(heroes, R.id.rank_list);
        waitForCount(rows, 4);
        assertEquals("Nadia Rahman", text(card(rows, 0), R.id.name));
        card(rows, 0).findViewById(R.id.hero_wrapper).performClick();
        Intent profile = shadowOf(heroes).getNextStartedActivity();
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());

        LeaderListActivity leaders = fromMenu(hub, R.id.btnLeaders, LeaderListActivity.class);
        RecyclerView leaderRows = list(leaders, R.id.rank_list);
        waitForCount(leaderRows, 4);
        assertEquals("Tanvir Hasan", text(card(leaderRows, 0), R.id.name));
    }
}
