/*
 * Exercises the forum screens end to end with Robolectric against the in-process server. Tests
 * seed users, questions, follows and answers through ForumApi, log in, open the Forum tile and act
 * through the real views, dialogs and popup menus. Replies arrive off the main thread, so checks
 * go through waitFor, which moves the main looper forward 20 ms per poll so layout and delayed
 * handlers run between checks. Rows are found by their content through the list's ModelListAdapter
 * and scrolled into place before their views are used. Point checks read the server's Store.User
 * fields, so they pass once the server has applied the action.
 */
package org.welletra.DurbinStudent.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ForumApi;
import apiserver.Store;

import com.google.android.material.tabs.TabLayout;
import com.nispok.snackbar.SnackbarManager;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.AccessActivity;
import org.welletra.DurbinStudent.activity.ForumActivity;
import org.welletra.DurbinStudent.activity.ForumDetailsActivity;
import org.welletra.DurbinStudent.activity.ForumGuestActivity;
import org.welletra.DurbinStudent.activity.GetPic;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.activity.OtherProfile;
import org.welletra.DurbinStudent.adapter.ModelListAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.fragments.FollowedPostsFragment;
import org.welletra.DurbinStudent.fragments.JuniorPostsFragment;
import org.welletra.DurbinStudent.fragments.MyStatsFragment;

/** The forum, from the Forum tile, against the in-process server. */
public class ForumTest extends AppTest {

    /** A rating prompt left open by an earlier test would hold back the app's other dialogs. */
    @Before
    public void noRatingPromptOpen() {
        // dialogShowing is a static field, so its value would carry over from one test to the next
        // within the same JVM.
        ReflectionHelpers.setStaticField(UiUtils.class, "dialogShowing", false);
    }

    // ------------------------------------------------------------------ lists

    @Test
    public void forumTabsListClassJuniorAndFollowedPostsAndMyStats() throws Exception {
        // The second student follows and answers the first one's question, then asks one of her
        // own, so her stats have one asked and one replied question.
        Store.User rafi = newUser("rafi", "secret1");
        Store.User mina = newUser("mina", "secret2");
        int question = ForumApi.ask(server, rafi, "Why is the sky blue in the day?");
        ForumApi.follow(server, mina, question);
        ForumApi.answer(server, mina, question, "Because of Rayleigh scattering.");
        ForumApi.ask(server, mina, "Why do stars twinkle at night?");

        ForumActivity forum = openForum(logIn("mina", "secret2"), ForumActivity.class);
        // Four tabs for this student; the next test expects three for a class-5 student, who gets
        // no juniors tab.
        assertEquals(4, ((TabLayout) forum.findViewById(R.id.tabsStudyNet)).getTabCount());
        RecyclerView myClass = forum.findViewById(R.id.rvMyClassPosts);
        // The LCM and ratio questions are not seeded in this test; they are expected from the
        // server's own data.
        row(myClass, "Why is the sky blue");
        row(myClass, "LCM of 12 and 18");
        row(list(tab(forum, 1, JuniorPostsFragment.class)), "ratio and a fraction");
        row(list(tab(forum, 2, FollowedPostsFragment.class)), "Why is the sky blue");

        View stats = tab(forum, 3, MyStatsFragment.class).getView();
        statsRow(stats, R.id.tvAskedQHeader, R.id.llAskedQuestionsHolder, "stars twinkle");
        // Clicking the replied question's stats row must open its details with the reply listed.
        statsRow(stats, R.id.tvRepliedQHeader, R.id.llRepliedQuestionsHolder, "sky blue").performClick();
        ForumDetailsActivity details = next(forum, ForumDetailsActivity.class);
        row(details.findViewById(R.id.rvSnReply), "Rayleigh scattering");
    }

    @Test
    public void followedListPullUpLoadsNextPageAndClassFiveHasNoJuniorsTab() throws Exception {
        Store.User rafi = newUser("rafi", "secret1");
        Store.User tama = newUser("tama", "secret3");
        tama.cls = 5;
        // Twelve questions, each followed by the class-5 student as soon as it is asked.
        for (int i = 1; i <= 12; i++) ForumApi.follow(server, tama, ForumApi.ask(server, rafi, "Question number " + i));

        ForumActivity forum = openForum(logIn("tama", "secret3"), ForumActivity.class);
        assertEquals(3, ((TabLayout) forum.findViewById(R.id.tabsStudyNet)).getTabCount());
        FollowedPostsFragment followed = tab(forum, 1, FollowedPostsFragment.class);
        RecyclerView list = list(followed);
        row(list, "Question number 12");
        // The first page holds ten rows, newest first, so number 12 is listed and the oldest two
        // are not.
        assertEquals(10, list.getAdapter().getItemCount());
        int[] noticed = {0};
        // Counts rows announced as inserted, to prove the next page is appended rather than the
        // list being reloaded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                noticed[0] += count;
            }
        });
        // The layout's listener is read by reflection and called with BOTTOM, standing in for a
        // pull-up gesture.
        SwipyRefreshLayout pull = followed.getView().findViewById(R.id.swipeRefreshLayoutOrangeLib);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener"))
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        row(list, "Question number 1'");
        // 12 followed minus the 10 of the first page leaves 2 rows to insert.
        assertEquals("rows the list was told of", 2, noticed[0]);
    }

    // ------------------------------------------------------------------ asking

    @Test
    public void askQuestionWithSubjectAndPictureSpendsFivePoints() throws Exception {
        Store.User mina = newUser("mina", "secret2");
        ForumActivity forum = openForum(logIn("mina", "secret2"), ForumActivity.class);
        EditText text = forum.findViewById(R.id.etTitleNewPost);
        // The title field gets focus before its text is set, as a typed entry would.
        text.requestFocus();
        text.setText("What is a prime number?");
        chooseSubject(forum, "Science");

        forum.findViewById(R.id.ivAddPicNewPost).performClick();
        Intent pick = shadowOf(forum).getNextStartedActivityForResult().intent;
        assertEquals(GetPic.class.getName(), pick.getComponent().getClassName());
        // GetPic is only recorded as started, so the test writes a picture itself and returns its
        // path in the TEMP_PIC_PATH extra.
        shadowOf(forum).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("TEMP_PIC_PATH", png()));
        assertEquals(View.VISIBLE, forum.findViewById(R.id.ivNewPost).getVisibility());

        forum.findViewById(R.id.btnNewPost).performClick();
        dialog(R.id.btnOkDialog).performClick();
        View row = row(forum.findViewById(R.id.rvMyClassPosts), "What is a prime number?");
        assertEquals("Science", ((TextView) row.findViewById(R.id.tvSubjectPostItem)).getText().toString());
        // Asking costs five points, so the server's figure drops to 95, and the title field is
        // cleared after posting.
        assertEquals(95, mina.points);
        assertEquals(0, text.length());
        // the server has the picture: a new visit lists the post with it
        ForumActivity again = openForum(next(launch(), MainMenu.class), ForumActivity.class);
        waitFor("the picture", () -> row(again.findViewById(R.id.rvMyClassPosts), "prime number")
                .findViewById(R.id.ivImagePostItem).getVisibility() == View.VISIBLE);
    }

    @Test
    public void askingNeedsTextSubjectPointsAndTwoMinutes() throws Exception {
        Store.User mina = newUser("mina", "secret2");
        // Three points, fewer than the five a question costs.
        mina.points = 3;
        ForumActivity forum = openForum(logIn("mina", "secret2"), ForumActivity.class);
        EditText text = forum.findViewById(R.id.etTitleNewPost);
        Dialog before = ShadowDialog.getLatestDialog();
        text.requestFocus();
        text.setText("Why?");
        forum.findViewById(R.id.btnNewPost).performClick();
        // "Why?" is too short: an error is set on the field and no dialog opens.
        assertNotNull(text.getError());
        text.setText("Why do we need subjects?");
        forum.findViewById(R.id.btnNewPost).performClick();
        // A long enough title without a subject sets an error on the subject button; the latest
        // dialog is still the one from before, so no dialog opened for either attempt.
        assertNotNull(((TextView) forum.findViewById(R.id.btnSubjectNewPost)).getError());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        chooseSubject(forum, "General");
        forum.findViewById(R.id.btnNewPost).performClick();
        dialog(R.id.btnOkDialog).performClick();
        // The server refuses for lack of points; the app shows its earn-points dialog and the
        // points stay at 3.
        waitFor("the not-enough-points dialog", () -> dialog(R.id.btnEarnPointDialog) != null);
        assertEquals(3, mina.points);

        // the attempt was answered, so asking again within two minutes is refused on the device
        Dialog refused = ShadowDialog.getLatestDialog();
        forum.findViewById(R.id.btnNewPost).performClick();
        // No new dialog may open; the refusal shows only as a toast.
        assertTrue(ShadowDialog.getLatestDialog() == refused);
        assertTrue(ShadowToast.showedToast("Posts are not allowed within 2 minutes!"));
    }

    // ------------------------------------------------------------------ guests

    @Test
    public void guestReadsTheForumNewestFirstAndEachActionAsksToLogIn() throws Exception {
        Store.User rafi = newUser("rafi", "secret1");
        // Question id 2 is one the server already holds, not one asked here.
        ForumApi.answer(server, rafi, 2, "Use prime factors: 36.");
        Activity access = next(launch());
        // The access screen's explore-as-guest link leads to the main menu without logging in.
        click(access, R.id.tvExploreAsGuestAccess);
        MainMenu home = next(access, MainMenu.class);
        ForumGuestActivity guest = openForum(home, ForumGuestActivity.class);
        RecyclerView list = guest.findViewById(R.id.recyclerView);
        row(list, "ratio and a fraction");

        // a later visit shows the cached posts first and puts a new question on top
        ForumApi.ask(server, rafi, "A brand new question for everyone");
        ForumGuestActivity again = openForum(home, ForumGuestActivity.class);
        RecyclerView newList = again.findViewById(R.id.recyclerView);
        // The cached list may show first, so the test polls until the new question sits at index
        // 0.
        waitFor("the new question on top", () -> indexOf(newList, "A brand new question") == 0);

        // Liking as a guest opens the access screen instead of sending anything, and so does
        // replying below.
        row(newList, "A brand new question").findViewById(R.id.llLikePostItem).performClick();
        next(again, AccessActivity.class);
        row(newList, "LCM of 12").performClick();
        ForumDetailsActivity details = next(again, ForumDetailsActivity.class);
        row(details.findViewById(R.id.rvSnReply), "Use prime factors");
        details.findViewById(R.id.fabReply).performClick();
        next(details, AccessActivity.class);
    }

    // ------------------------------------------------------------------ post actions

    @Test
    public void likeFollowDislikeReportShareAndProfileOfAPost() throws Exception {
        Store.User rafi = newUser("rafi", "secret1");
        Store.User mina = newUser("mina", "secret2");
        ForumApi.ask(server, rafi, "How do magnets work?");
        ForumActivity forum = openForum(logIn("mina", "secret2"), ForumActivity.class);
        RecyclerView list = forum.findViewById(R.id.rvMyClassPosts);

        // A like must raise the asker's points to 96 and show the liker's name on the row.
        row(list, "How do magnets work?").findViewById(R.id.llLikePostItem).performClick();
        waitFor("the like", () -> rafi.points == 96);
        waitFor("the liker shown", () -> ((TextView) row(list, "magnets").findViewById(R.id.tvActorCountPostItem))
                .getText().toString().startsWith("Test mina"));

        // Post menu position 2 follows the post, so it appears in the followed tab; selecting tab
        // 0 afterwards brings the class list back on screen.
        menu(row(list, "magnets"), 2);
        row(list(tab(forum, 2, FollowedPostsFragment.class)), "How do magnets work?");
        tab(forum, 0, Fragment.class);

        // Position 0 dislikes after a confirmation: the disliker pays one point (99) and the asker
        // loses two from 96 (94).
        menu(row(list, "magnets"), 0);
        dialog(R.id.btnOkDialog).performClick();
        waitFor("the dislike", () -> mina.points == 99 && rafi.points == 94);

        // Position 1 opens the report dialog, which must close once the report is sent.
        menu(row(list, "magnets"), 1);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.etReportDialog)).setText("Off topic");
        report.findViewById(R.id.btnReportDialog).performClick();
        waitFor("the report", () -> !report.isShowing());

        // tap waits out the share button's delay before the share dialog is read; its other-share
        // button starts a chooser for a result.
        tap(row(list, "magnets").findViewById(R.id.llSharePostItem));
        dialog(R.id.btnOtherShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(forum).getNextStartedActivityForResult().intent.getAction());

        // The avatar opens the poster's profile with the min_user extra.
        row(list, "magnets").findViewById(R.id.ivUserPostItem).performClick();
        Intent profile = shadowOf(forum).getNextStartedActivity();
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.hasExtra("min_user"));

        // The stats tab must count the post once among liked and once among reported questions.
        View stats = tab(forum, 3, MyStatsFragment.class).getView();
        statsRow(stats, R.id.tvLikedQHeader, R.id.llLikedQuestionsHolder, "magnets");
        statsRow(stats, R.id.tvReportedQuestions, R.id.llReportedQuestionsHolder, "magnets");
    }

    @Test
    public void ownPostIsEditedWithSubjectAndNewPictureThenDeleted() throws Exception {
        Store.User mina = newUser("mina", "secret2");
        ForumApi.ask(server, mina, "How do I add one half and one third?");
        ForumApi.ask(server, mina, "What is a mixed fraction?");
        ForumActivity forum = openForum(logIn("mina", "secret2"), ForumActivity.class);
        RecyclerView list = forum.findViewById(R.id.rvMyClassPosts);

        // Own posts add edit at position 3 and delete at position 4 of the menu.
        menu(row(list, "one half and one third"), 3);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etPostTitleEditDialog)).setText("Fractions");
        EditText body = edit.findViewById(R.id.etBodyEditDialog);
        body.setText("Hm?");
        edit.findViewById(R.id.fabDoneEditDialog).performClick();
        // "Hm?" is too short: the field errors, and half a second later the dialog is still open,
        // so nothing was sent.
        assertNotNull(body.getError());
        pause();
        assertTrue("nothing sent", edit.isShowing());
        body.setText("How do I add 1/2 and 1/3?");
        Spinner subjects = edit.findViewById(R.id.spnrSubjectsEditDialog);
        // The spinner fills from the server; index 2 of its four subjects must come out as Science
        // on the row.
        waitFor("the subjects", () -> subjects.getCount() == 4);
        subjects.setSelection(2);

        // a picture left from an earlier pick is not taken for the new one
        png();
        edit.findViewById(R.id.tvAddPicEditDialog).performClick();
        assertEquals(GetPic.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
        View picture = edit.findViewById(R.id.ivImagePostEditDialog);
        // 1.1 s of looper time pass with the old file in place, and the picture must stay hidden;
        // only the file written afterwards may show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, picture.getVisibility());
        png();
        waitFor("the new picture", () -> picture.getVisibility() == View.VISIBLE);

        edit.findViewById(R.id.fabDoneEditDialog).performClick();
        waitFor("the update", () -> !edit.isShowing());
        View row = row(list, "How do I add 1/2 and 1/3?");
        assertEquals("Science", ((TextView) row.findViewById(R.id.tvSubjectPostItem)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivImagePostItem).getVisibility());

        // the next edit, of another post, sends no picture of its own
        menu(row(list, "mixed fraction"), 3);
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.etPostTitleEditDialog)).setText("Mixed");
        second.findViewById(R.id.fabDoneEditDialog).performClick();
        waitFor("the second update", () -> !second.isShowing());
        assertEquals(View.GONE, row(list, "Mixed").findViewById(R.id.ivImagePostItem).getVisibility());

        // After deletion a fresh visit loads the list again from the server, whose known LCM row
        // proves the list loaded without the deleted post.
        menu(row(list, "mixed fraction"), 4);
        waitFor("the row removed", () -> indexOf(list, "mixed fraction") < 0);
        ForumActivity again = openForum(next(launch(), MainMenu.class), ForumActivity.class);
        row(again.findViewById(R.id.rvMyClassPosts), "LCM of 12");
        assertTrue(indexOf(again.findViewById(R.id.rvMyClassPosts), "mixed fraction") < 0);
    }

    // ------------------------------------------------------------------ reading and replying

    @Test
    public void readQuestionLoadMoreRepliesAndReplyUpdatesTheList() throws Exception {
        Store.User rafi = newUser("rafi", "secret1");
        newUser("mina", "secret2");
        int question = ForumApi.ask(server, rafi, "Which gas do plants take in?");
        // Twelve answers, of which the details screen shows ten first, so its loader offers 2
        // more.
        for (int i = 1; i <= 12; i++) ForumApi.answer(server, rafi, question, "Hint number " + i);
        ForumActivity forum = openForum(logIn("mina", "secret2"), ForumActivity.class);
        RecyclerView list = forum.findViewById(R.id.rvMyClassPosts);

        row(list, "Which gas").performClick();
        Intent opened = shadowOf(forum).getNextStartedActivityForResult().intent;
        // The intent is started by hand so its request can carry the details screen's result back
        // to the forum below.
        ForumDetailsActivity details = (ForumDetailsActivity) start(opened);
        RecyclerView replies = details.findViewById(R.id.rvSnReply);
        row(replies, "Hint number 10");
        TextView more = details.findViewById(R.id.tvHintReplyLoader);
        assertEquals("Load 2 more replies", more.getText().toString());
        more.performClick();
        row(replies, "Hint number 12");

        details.findViewById(R.id.fabReply).performClick();
        EditText answer = details.findViewById(R.id.etBodyNewReply);
        answer.setText("C");
        details.findViewById(R.id.ivPostNewReply).performClick();
        // "C" is too short and sets an error; the picture is then attached before a valid reply is
        // sent.
        assertNotNull(answer.getError());
        details.findViewById(R.id.ivAddPicNewReply).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("TEMP_PIC_PATH", png()));
        answer.setText("Carbon dioxide");
        details.findViewById(R.id.ivPostNewReply).performClick();
        assertEquals(View.VISIBLE, row(replies, "Carbon dioxide").findViewById(R.id.ivReplyItem).getVisibility());
        // 12 seeded replies plus this one give 13.
        assertEquals(13, replies.getAdapter().getItemCount());

        details.finish();
        // The details screen's result code and intent are handed to the forum as the answer to the
        // request that opened it, so the row can update its reply count.
        shadowOf(forum).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitFor("the list row updated", () -> ((TextView) row(list, "Which gas").findViewById(R.id.tvReplyMsgPostItem))
                .getText().toString().equals("13 replies"));
    }

    @Test
    public void replyNotificationOpensTheQuestionByItsId() throws Exception {
        Store.User rafi = newUser("rafi", "secret1");
        Store.User mina = newUser("mina", "secret2");
        int question = ForumApi.ask(server, mina, "What is the speed of light?");
        ForumApi.answer(server, rafi, question, "About 300000 km per second.");
        logIn("mina", "secret2");
        deliverPushes(mina);
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        // The first notification's content PendingIntent keeps the intent it was made with, and
        // that intent is started directly, as a tap would.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ForumDetailsActivity details = (ForumDetailsActivity) start(tapped);
        waitFor("the question", () -> ((TextView) details.findViewById(R.id.tvBodyPostItem)).getText().toString()
                .contains("speed of light"));
        row(details.findViewById(R.id.rvSnReply), "300000 km");
    }

    // ------------------------------------------------------------------ reply actions

    @Test
    public void replyLikeDislikeReportEditDeleteAndNotEnoughPoints() throws Exception {
        Store.User rafi = newUser("rafi", "secret1");
        Store.User mina = newUser("mina", "secret2");
        int question = ForumApi.ask(server, rafi, "Where is the Sundarbans?");
        ForumApi.answer(server, rafi, question, "In the south-west.");
        // The middle reply is the student's own, so it can be edited and deleted; the other two
        // belong to the asker.
        ForumApi.answer(server, mina, question, "In Khulna division.");
        ForumApi.answer(server, rafi, question, "Partly in India too.");
        ForumActivity forum = openForum(logIn("mina", "secret2"), ForumActivity.class);
        row(forum.findViewById(R.id.rvMyClassPosts), "Sundarbans").performClick();
        ForumDetailsActivity details = next(forum, ForumDetailsActivity.class);
        RecyclerView replies = details.findViewById(R.id.rvSnReply);

        // Reply menus differ from post menus: 0 reports, 1 dislikes, 2 edits and 3 deletes; the
        // like is the counter on the row.
        row(replies, "south-west").findViewById(R.id.tvLikeCounterReplyItem).performClick();
        waitFor("the like", () -> rafi.points == 96);
        menu(row(replies, "south-west"), 1);
        dialog(R.id.btnOkDialog).performClick();
        waitFor("the dislike", () -> mina.points == 99 && rafi.points == 94);
        menu(row(replies, "south-west"), 0);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.etReportDialog)).setText("Too short");
        report.findViewById(R.id.btnReportDialog).performClick();
        waitFor("the report", () -> !report.isShowing());

        menu(row(replies, "Khulna"), 2);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etBodyEditDialog)).setText("In Khulna and Barisal divisions.");
        edit.findViewById(R.id.fabDoneEditDialog).performClick();
        waitFor("the edit", () -> !edit.isShowing());
        row(replies, "Khulna and Barisal");
        menu(row(replies, "Khulna and Barisal"), 3);
        waitFor("the delete", () -> indexOf(replies, "Khulna") < 0);
        // After the middle reply is deleted, the like must reach the reply below it, taking the
        // asker from 94 to 95, and no error snackbar may show.
        row(replies, "Partly in India").findViewById(R.id.tvLikeCounterReplyItem).performClick();
        waitFor("the like below it", () -> rafi.points == 95);
        pause();
        assertNotEquals("Error! Try again later ...", SnackbarManager.getCurrentSnackbar().getText().toString());

        // With no points a dislike is refused: the earn-points dialog opens and the points stay 0.
        mina.points = 0;
        tap(row(replies, "Partly in India").findViewById(R.id.tvDislikeCounterReplyItem));
        dialog(R.id.btnOkDialog).performClick();
        waitFor("the not-enough-points dialog", () -> dialog(R.id.btnEarnPointDialog) != null);
        assertEquals(0, mina.points);
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T openForum(MainMenu home, Class<T> expected) throws Exception {
        // The Forum tile is found by its title text rather than by position, waiting until it is
        // laid out.
        RecyclerView tiles = home.findViewById(R.id.rvMainMenu);
        String name = home.getString(R.string.txt_title_forum);
        waitFor("the Forum tile", () -> tile(tiles, name) != null);
        tile(tiles, name).findViewById(R.id.ivIconMainMenu).performClick();
        return next(home, expected);
    }

    private static View tile(RecyclerView tiles, String name) {
        // Only attached children are searched, so a tile scrolled off or not laid out yet gives
        // null.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView text = tiles.getChildAt(i).findViewById(R.id.tvNameMainMenu);
            if (text != null && name.contentEquals(text.getText())) return tiles.getChildAt(i);
        }
        return null;
    }

    /** Selects the forum's tab and returns its fragment once its view is there. */
    private <T extends Fragment> T tab(ForumActivity forum, int index, Class<T> cls) {
        ((TabLayout) forum.findViewById(R.id.tabsStudyNet)).getTabAt(index).select();
        // The lambda cannot assign a local variable, so the match goes through a one-slot array;
        // fragments without a view are skipped, and the last match in the manager's list wins.
        Object[] found = new Object[1];
        waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : forum.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** The row that shows the item whose text holds the given text, once it is listed. */
    private View row(RecyclerView list, String text) {
        // The index is saved in the array on each poll; scrolling to it makes the list bind that
        // row, and a second wait covers the layout pass.
        int[] at = {-1};
        waitFor("a row with " + text, () -> (at[0] = indexOf(list, text)) >= 0);
        list.scrollToPosition(at[0]);
        waitFor("the row laid out", () -> list.findViewHolderForAdapterPosition(at[0]) != null);
        return list.findViewHolderForAdapterPosition(at[0]).itemView;
    }

    private static int indexOf(RecyclerView list, String text) {
        // Matches on the model's toString, returning the first item that contains the text, or -1
        // when none does; the adapter must be a ModelListAdapter.
        ModelListAdapter<?> adapter = (ModelListAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i).toString().contains(text)) return i;
        return -1;
    }

    /** My stats: the section's header counts 1 and, opened, lists the one question; its row. */
    private View statsRow(View stats, int header, int section, String text) {
        TextView title = stats.findViewById(header);
        LinearLayout rows = stats.findViewById(section);
        // The header's count must end in "(1)", after which the section is opened by a click only
        // if it is hidden, so an already open section is not clicked again.
        waitFor("the counts", () -> title.getText().toString().endsWith("(1)"));
        if (rows.getVisibility() != View.VISIBLE) title.performClick();
        waitFor("the section's question", () -> rows.getChildCount() == 1 && ((TextView) rows.getChildAt(0)
                .findViewById(R.id.tvTitleSnActivityItem)).getText().toString().contains(text));
        return rows.getChildAt(0);
    }

    /** Opens the row's menu (its dots) and picks the item at that position. */
    private void menu(View row, int item) {
        // Post rows have ivDotsPostItem and reply rows ivDotsReplyItem; whichever exists is
        // tapped, and the latest popup's ListView gets the click, with the position used as the
        // id.
        View dots = row.findViewById(R.id.ivDotsPostItem);
        tap(dots != null ? dots : row.findViewById(R.id.ivDotsReplyItem));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the subject picker until the subjects have arrived, and picks the named one. */
    private void chooseSubject(ForumActivity forum, String name) {
        // Each poll opens the picker again, since the subjects may not have arrived yet; if the
        // name is missing the picker is dismissed and the next poll retries.
        waitFor("the subject " + name, () -> {
            forum.findViewById(R.id.btnSubjectNewPost).performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = picker.getListView();
            for (int i = 0; i < items.getCount(); i++)
                if (name.equals(items.getItemAtPosition(i).toString())) {
                    items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                    return true;
                }
            picker.dismiss();
            return false;
        });
        assertEquals(name, ((TextView) forum.findViewById(R.id.btnSubjectNewPost)).getText().toString());
    }

    /** A click followed by the short delay the app's spring buttons wait. */
    private static void tap(View view) {
        view.performClick();
        // 350 ms of looper time, enough for the button's delayed click to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    /** The view of the latest dialog, if it is showing and has one. */
    private static View dialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it is not showing, so waitFor can poll for a dialog to
        // appear.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    /** A picture where GetPic leaves the one it took; its path. */
    private static String png() throws Exception {
        // The file is written again on each call, so a later call replaces an earlier picture; the
        // parent directories are created first in case they are missing.
        File file = new File(AppConstants.baseDir, "you_take_temp.png");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(50, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** Half a second of the app's time and the server's, for what must not happen. */
    private static void pause() throws InterruptedException {
        // 25 steps of 20 ms, half a second on both clocks.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Like waitUntil, letting the main looper's clock run so views lay out and delays pass. */
    private void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each poll moves the looper clock 20 ms before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}
