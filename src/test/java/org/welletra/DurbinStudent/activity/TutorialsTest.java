/*
 * Drives the tutorial screens against the in-process server: guest browsing, class unlocks, topic
 * video lists, bookmarks, downloads, point-paid video unlocks, playback time marks, comments and
 * the unlocked-videos list. Each test creates its user on the server, opens the tutorials from
 * home and then walks into a topic or a video. Results are checked on three sides: the server's
 * store, the app's local stores (TutTopicDao, TutVideoStore, UserPrefs) and the views. The helpers
 * mentor, latestDialogWith and commentMenu cover the mentor user, dialogs that show up later and
 * popup menus.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.LearnApi;
import apiserver.Store;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.TutTopicDao;
import org.welletra.DurbinStudent.database.TutVideoStore;

/** Tutorials: from the E-learning tile, against the in-process server. */
public class TutorialsTest extends LearnTest {

    @Test
    public void guestBrowsesClassesWithCategoriesByPriority() throws Exception {
        // A guest is someone who picks explore as guest on the access screen instead of logging
        // in.
        Activity access = next(launch(), AccessActivity.class);
        click(access, R.id.tvExploreAsGuestAccess);
        TutorialList tutorials = openTutorials(next(access, MainMenu.class));

        ((FeatureCoverFlow) tutorials.findViewById(R.id.coverflowTutCategory)).scrollToPosition(3);
        showFrames(tutorials);
        RecyclerView categories = tutorials.findViewById(R.id.recyclerView);
        // The adapter fills after the server replies, so the test polls for two category cards
        // rather than reading them at once.
        waitUntil("class VIII's categories", () -> categories.getAdapter().getItemCount() == 2);
        waitUntil("their rows", () -> findText(categories, "Algebra") != null);
        // Science (priority 5) before Mathematics (2), with Mathematics' two topics
        assertEquals("Science", ((TextView) categories.getChildAt(0).findViewById(R.id.tvTitleTutCTItem)).getText().toString());
        assertNotNull(findText(categories.getChildAt(1), "Geometry"));
        // Loading the categories also stores their topics locally; class 8 ends up with three
        // topics across its two categories.
        waitUntil("the topics stored", () -> new TutTopicDao(context()).getTutTopicsForClass(8).size() == 3);

        // Choosing the Mentor card reloads the same list with the mentors' category in place of
        // the class ones.
        clickText(tutorials.findViewById(R.id.coverflowTutCategory), "Mentor");
        showFrames(tutorials);
        waitUntil("the mentors' topic", () -> findText(categories, "Exam preparation") != null);
    }

    @Test
    public void classUnlockIsRefusedWhenBkashHasNoPayment() throws Exception {
        newUser("mitu", "secret1");
        TutorialList tutorials = openTutorials(logIn("mitu", "secret1"));
        TextView notice = tutorials.findViewById(R.id.tvNoticeUnlock);
        // A new student has paid for nothing, so the lock notice appears once class 8's status has
        // loaded.
        waitUntil("the lock notice", () -> notice.getVisibility() == View.VISIBLE);
        assertEquals(tutorials.getString(R.string.unlock_all_videos_of_this_class_for_1_year), notice.getText().toString());

        notice.performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        EditText trxId = unlock.findViewById(R.id.etbKashTrxIdClassUnlockDialog);
        // A one-character transaction id fails the length check locally; no request reaches the
        // server.
        trxId.setText("8");
        unlock.findViewById(R.id.btnOkClassUnlockDialog).performClick();
        assertEquals("Wrong transaction-ID!", trxId.getError().toString());
        // A well-formed id still fails until the terms box is ticked, and that check reports
        // through a toast instead of a field error.
        trxId.setText("8KJ4TR92XC");
        unlock.findViewById(R.id.btnOkClassUnlockDialog).performClick();
        assertEquals("Terms & Conditions must be agreed.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) unlock.findViewById(R.id.cbxUnlockClassTermsAndConditions)).setChecked(true);
        unlock.findViewById(R.id.btnOkClassUnlockDialog).performClick();
        // Pressing OK first shows a confirmation dialog, and only its OK button sends the payment
        // check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();

        // The server finds no payment for this id, so it answers "Invalid Reference"; the unlock
        // dialog stays open and class 8 stays locked both in the prefs and on the notice.
        waitUntil("bKash's answer", () -> "Invalid Reference".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unlock.isShowing());
        assertTrue(UserPrefs.isClassLocked(context(), 8));
        assertEquals(tutorials.getString(R.string.unlock_all_videos_of_this_class_for_1_year), notice.getText().toString());
    }

    @Test
    public void paidClassShowsItsDaysLeft() throws Exception {
        Store.User user = newUser("rupa", "secret1");
        // Seeds a 200-day unlock of class 8 on the server before log-in, so the notice reads the
        // 200 days back.
        unlock(user, "class_unlocks", 8, 200);
        TutorialList tutorials = openTutorials(logIn("rupa", "secret1"));
        TextView notice = tutorials.findViewById(R.id.tvNoticeUnlock);
        waitUntil("the unlocked notice", () -> notice.getText().toString().equals("Class unlocked for 200 more days."));
        assertFalse(UserPrefs.isClassLocked(context(), 8));
        // The unlock covers only the class it names, so class 7 stays locked.
        assertTrue(UserPrefs.isClassLocked(context(), 7));
    }

    @Test
    public void topicVideosAreListedBookmarkedAndDownloadedToThePlayersFolder() throws Exception {
        Store.User user = newUser("tanim", "secret1");
        // The download path needs storage permission; granting it up front avoids the permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TutVideoListActivity videos = openTopic(openTutorials(logIn("tanim", "secret1")), "Algebra");
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitUntil("the topic's videos", () -> list.getAdapter().getItemCount() == 2);
        // The two listed videos are also saved locally under topic 11, the Algebra topic of this
        // test.
        assertEquals(2, new TutVideoStore(context()).getAllTutVideosLi(11).size());

        click(videos, R.id.fabBmTutTopic);
        // The confirmation is looked up in the window's views by its text, and the server must
        // record the bookmark for this user and topic.
        waitUntil("the bookmark", () -> findText(window(videos), "Topic bookmarked") != null);
        assertTrue(LearnApi.isTopicBookmarked(server, user.id, 11));

        click(videos, R.id.fabDownloadVideos);
        waitUntil("the download offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        // Advancing 200 ms lets the queued download requests reach the download manager before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) videos.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());   // the free video's; "Linear equations" is locked (20 points)
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().getPath().endsWith("/tutorial-101.wav"));
        // getRequest returns null for an index that was never enqueued, so ids 0 to 2 are checked
        // only where a request exists, and each one must land in the folder of
        // AppConstants.cacheFile.
        for (int id = 0; id <= 2; id++)
            if (downloads.getRequest(id) != null)
                assertEquals(Uri.fromFile(AppConstants.cacheFile).getPath(),
                        new File(shadowOf(downloads.getRequest(id)).getDestination().getPath()).getParent());
    }

    /** A mentor (class 20, out of the sample's free-Friday rule): the priced test videos are a mentors' topic. */
    private Store.User mentor(String username) {
        // Class 20 puts this user in the mentors' topics; the other values are a name built from
        // the username, a phone and the shared password.
        return server.store.addUser(username, "Test " + username, "01700000000", "secret1", 20, 0);
    }

    private static Dialog latestDialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is on screen and holds the given view, so
        // waitUntil can poll on it and a stale dialog is not picked up.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    @Test
    public void pointsUnlockAVideoThatPlaysOnlineWithItsTimeMarks() throws Exception {
        Store.User user = mentor("rana");
        TutVideoListActivity videos = openTopic(openTutorials(logIn("rana", "secret1")), "Exam preparation");
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitUntil("the videos", () -> findText(list, "Planning the last month") != null);
        clickText(list, "Planning the last month");
        TextView offer = latestDialogWith(R.id.btnOkDialog).findViewById(R.id.tvMsgDialog);
        // The offer names the price of the video, 30 points.
        assertTrue(offer.getText().toString().startsWith("You are going to spend 30 point"));
        // Accepting spends the points on the server; the player opens and shows the details only
        // after the unlock succeeds.
        latestDialogWith(R.id.btnOkDialog).findViewById(R.id.btnOkDialog).performClick();

        TutorialPlayActivity player = next(videos, TutorialPlayActivity.class);
        TextView description = player.findViewById(R.id.tvDescTutPlay);
        waitUntil("the details", () -> description.getVisibility() == View.VISIBLE);
        assertEquals("A week-by-week plan for the month before the exam.", description.getText().toString());
        // The mentor starts with 100 points, as the refusal text in tooFewPointsUnlockNothing
        // shows, so 100 - 30 leaves 70, both on the server and in the app's prefs.
        assertEquals(70, user.points);
        assertEquals(70, UserPrefs.getUserPoints(context()));

        ListView marks = window(player).findViewById(R.id.lvTimelistTutPlayFrag);
        // Three time marks come with the video, and the list lives in a fragment reached through
        // the player's window.
        assertEquals(3, marks.getCount());
        marks.performItemClick(null, 1, 1);
        WebView web = player.findViewById(R.id.wvPlayerTutPlay);
        // Clicking mark 1 reloads the embedded player from 180 seconds in; the URL is passed as
        // the failure message so a mismatch shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("exm201plan1?autoplay=1&rel=0&start=180"));

        clickText(list, "Planning the last month");   // unlocked now, and its marks stored
        TutorialPlayActivity replay = next(videos, TutorialPlayActivity.class);
        waitUntil("the details again", () -> replay.findViewById(R.id.tvDescTutPlay).getVisibility() == View.VISIBLE);
        // The replay shows the same three marks without a new unlock, so they come from the stored
        // copy.
        assertEquals(3, ((ListView) window(replay).findViewById(R.id.lvTimelistTutPlayFrag)).getCount());
    }

    @Test
    public void aLockedVideosFileIsOfferedOnlyOnceItsPointsAreSpent() throws Exception {
        Store.User user = mentor("bina");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TutorialList tutorials = openTutorials(logIn("bina", "secret1"));
        TutVideoListActivity videos = openTopic(tutorials, "Exam preparation");
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitUntil("the videos", () -> findText(list, "Planning the last month") != null);
        click(videos, R.id.fabDownloadVideos);
        // Every video in this mentors' topic is still locked, so the download button refuses with
        // a toast instead of an offer.
        assertEquals("Neither video is downloadable for this chapter", ShadowToast.getTextOfLatestToast());

        clickText(list, "Planning the last month");
        latestDialogWith(R.id.btnOkDialog).findViewById(R.id.btnOkDialog).performClick();
        TutorialPlayActivity player = next(videos, TutorialPlayActivity.class);
        waitUntil("the unlock", () -> player.findViewById(R.id.tvDescTutPlay).getVisibility() == View.VISIBLE);
        // 70 points confirms the 30-point unlock went through before the topic is opened again.
        assertEquals(70, user.points);

        // A freshly opened topic list reads the new unlock state, and now the offer appears for
        // the one unlocked file.
        click(openTopic(tutorials, "Exam preparation"), R.id.fabDownloadVideos);
        waitUntil("the download offer", () -> latestDialogWith(R.id.btnOkDialog) != null);
        latestDialogWith(R.id.btnOkDialog).findViewById(R.id.btnOkDialog).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) videos.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Only video 201, the one just paid for, is requested; the other locked video is left out.
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().getPath().endsWith("/tutorial-201.wav"));
    }

    @Test
    public void tooFewPointsUnlockNothing() throws Exception {
        Store.User user = mentor("sumi");
        TutVideoListActivity videos = openTopic(openTutorials(logIn("sumi", "secret1")), "Exam preparation");
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitUntil("the videos", () -> findText(list, "Past papers in depth") != null);
        clickText(list, "Past papers in depth");
        // The price of 500 is above the 100 points held, so no unlock is offered, only a dialog
        // with an earn-points button.
        assertEquals("You must spend 500 points to unlock this video, but have 100.",
                ((TextView) latestDialogWith(R.id.btnEarnPointDialog).findViewById(R.id.tvMsgDialog)).getText().toString());

        // Lowering the server's balance behind the app's back leaves the app's own count at 100,
        // so the 30-point offer still appears.
        user.points = 10;   // spent on another device since logging in
        clickText(list, "Planning the last month");
        latestDialogWith(R.id.btnOkDialog).findViewById(R.id.btnOkDialog).performClick();
        TutorialPlayActivity player = next(videos, TutorialPlayActivity.class);
        // The server refuses the unlock, so the player closes itself with a toast and the server
        // balance stays at 10.
        waitUntil("the refusal", player::isFinishing);
        assertEquals("Not enough points to unlock the video", ShadowToast.getTextOfLatestToast());
        assertEquals(10, user.points);
    }

    /** Opens the menu of the comment row showing body and picks the action shown in it. */
    private static void commentMenu(Activity activity, RecyclerView rows, String body, String action) {
        // findText returns the text view inside the row; climbing parents until the direct child
        // of the list yields the row itself.
        View row = findText(rows, body);
        while (row.getParent() != rows) row = (View) row.getParent();
        // The menu icon reacts to a touch, not a click, so a synthetic ACTION_DOWN is sent to open
        // the popup.
        row.findViewById(R.id.ivMenuTutComment).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The popup is the window added last; its views are descended through first children until
        // the ListView of the menu is reached.
        View popup = windows.get(windows.size() - 1);
        while (!(popup instanceof ListView)) popup = ((ViewGroup) popup).getChildAt(0);
        ListView menu = (ListView) popup;
        // Only entry 0 is built and checked, so the action asked for must be the first item of
        // that row's menu.
        View entry = menu.getAdapter().getView(0, null, menu);
        assertNotNull(findText(entry, action));
        menu.performItemClick(entry, 0, 0);
    }

    @Test
    public void videoCommentsArePostedDeletedAndReported() throws Exception {
        Store.User other = newUser("nila", "secret1");
        // Seeds another user's comment on video 101 before log-in, so it is there for this user to
        // report.
        LearnApi.addComment(server, other.id, 101, "Nice explanation");
        newUser("omi", "secret1");
        TutVideoListActivity videos = openTopic(openTutorials(logIn("omi", "secret1")), "Algebra");
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitUntil("the videos", () -> findText(list, "Algebra: the basics") != null);
        clickText(list, "Algebra: the basics");
        TutorialPlayActivity player = next(videos, TutorialPlayActivity.class);
        ((TabLayout) player.findViewById(R.id.tabsTutPlay)).getTabAt(1).select();
        View comments = window(player).findViewById(R.id.clTutComment);
        RecyclerView rows = comments.findViewById(R.id.rvTutComment);
        waitUntil("the comments", () -> findText(rows, "Nice explanation") != null);

        // The first press of the post button opens the body field; the second press, after the
        // text is set, sends the comment.
        comments.findViewById(R.id.fabPostTutComment).performClick();
        ((EditText) comments.findViewById(R.id.etBodyTutComment)).setText("Where is part two?");
        comments.findViewById(R.id.fabPostTutComment).performClick();
        waitUntil("my comment", () -> findText(rows, "Where is part two?") != null);
        // commentsOf lists each comment with its report count in brackets, oldest first.
        assertEquals(Arrays.asList("Nice explanation (0)", "Where is part two? (0)"), LearnApi.commentsOf(server, 101));

        // Delete is offered on the user's own comment and Report on the other user's; after the
        // report the remaining comment shows one report.
        commentMenu(player, rows, "Where is part two?", "Delete");
        waitUntil("the removal", () -> findText(rows, "Where is part two?") == null);
        commentMenu(player, rows, "Nice explanation", "Report");
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.etReportDialog)).setText("Not about the video");
        report.findViewById(R.id.btnReportDialog).performClick();
        waitUntil("the report", () -> !report.isShowing());
        assertEquals(Arrays.asList("Nice explanation (1)"), LearnApi.commentsOf(server, 101));
    }

    @Test
    public void unlockedVideosAreListedWithDaysLeftAndStoredWithTheirTopic() throws Exception {
        Store.User user = newUser("kona", "secret1");   // a class VIII student with a mentors' video
        // Seeds a 12-day unlock of video 201, a mentors' video, for a class VIII student.
        unlock(user, "video_unlocks", 201, 12);
        TutorialList tutorials = openTutorials(logIn("kona", "secret1"));
        click(tutorials, R.id.fabUnlockedVideos);
        TutVideoUnlockedActivity unlocked = next(tutorials, TutVideoUnlockedActivity.class);
        RecyclerView grid = unlocked.findViewById(R.id.recyclerView);
        waitUntil("the unlocked video", () -> findText(grid, "Planning the last month") != null);
        // The grid shows the category and topic names around a "·|·" separator.
        assertNotNull(findText(grid, "Study skills \u00b7|\u00b7 Exam preparation"));
        assertNotNull(findText(grid, "12 days left"));
        // The stored unlocked video keeps its topic, so the topic's English name can be read back
        // offline.
        assertEquals("Exam preparation", new TutVideoStore(context()).getUnlockedVideos().get(0).getTopic().getNameEn());
    }
}
