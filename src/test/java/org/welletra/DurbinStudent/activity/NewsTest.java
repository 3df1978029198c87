/*
 * Drives the app under Robolectric from launch or login to the news screens, checking paging, the
 * bookmark tab, article details, likes, shares, push notifications and tag lists against the test
 * server held by the base class. Each test seeds its user's state directly in the server's store,
 * then steps through the screens with the base class's navigation helpers. Background loads are
 * awaited with waitUntil conditions rather than fixed sleeps. The private helpers at the end find
 * the tile, row, fragment list or swipe listener a step needs, and several of them idle the main
 * looper first so that pending layout and callbacks have run before views are read.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ForumApi;
import apiserver.Store;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.google.android.material.tabs.TabLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.fragments.BookmarkListFragment;
import org.welletra.DurbinStudent.fragments.BookmarksFragment;
import org.welletra.DurbinStudent.fragments.FollowedPostsFragment;
import org.welletra.DurbinStudent.fragments.NewsFragment;
import org.welletra.DurbinStudent.holders.NewsAdHolder;

/** News and bookmarks, from the app's start. */
public class NewsTest extends AppTest {

    /** The INTERNET permission is granted as installing the app would (the Facebook SDK checks it). */
    @Before
    public void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void guestReadsTheNewsFeed() throws Exception {
        MainMenu home = exploreAsGuest();
        NewsListActivityMatVpLib news = openNews(home);
        MaterialViewPager pager = news.findViewById(R.id.materialViewPager);
        // A guest's pager holds a single page, the feed. The later tests click a second tab only
        // after a login.
        assertEquals(1, pager.getViewPager().getAdapter().getCount());
        RecyclerView list = list(news, NewsFragment.class, 0);
        // The server's first page holds ten items, so a count of 10 marks the first load as done.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("University admission guide", headline(list, 0));
        // Position 5 should be an ad row. Scrolling to it and idling the looper make the
        // RecyclerView lay out and bind that row, because findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewHolderForAdapterPosition(5) instanceof NewsAdHolder);

        // pullUp calls the bottom-refresh callback directly. The second page takes the count from
        // 10 to 12, so that page has two items.
        pullUp(list);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);
        // A third pull finds nothing more, and the end is shown only as a toast.
        pullUp(list);
        waitUntil("the end", () -> "No more news".equals(ShadowToast.getTextOfLatestToast()));

        // The header image is the pager's second child. After ten seconds of fake main-looper time
        // its drawable must be a different object, so a timed task replaces it.
        ImageView header = (ImageView) pager.getChildAt(1);
        Object before = header.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotSame(before, header.getDrawable());

        // Finishing and reopening from the same home screen checks what the first visit kept.
        news.finish();
        NewsListActivityMatVpLib again = openNews(home);
        // the stored news show at once; the server's first page has only 10
        assertEquals(12, list(again, NewsFragment.class, 0).getAdapter().getItemCount());
    }

    @Test
    public void userSeesBookmarkedNewsInTheSecondTab() throws Exception {
        // The bookmark of article 3 is written into the store before login, so the second tab has
        // one entry to load.
        newUser("rafi", "secret1").done("news_bookmark").add(3);
        NewsListActivityMatVpLib news = openNews(logIn("rafi", "secret1"));
        MaterialViewPager pager = news.findViewById(R.id.materialViewPager);
        // The title strip's second child is the second tab. list(..., 1) then takes the second
        // NewsFragment in the fragment manager.
        pager.getPagerTitleStrip().getChildAt(1).performClick();
        RecyclerView list = list(news, NewsFragment.class, 1);
        waitUntil("the bookmarked news", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Scholarship applications open", headline(list, 0));
    }

    @Test
    public void userReadsAnArticle() throws Exception {
        // The user is kept so the test can inspect what the app records on the server.
        Store.User user = newUser("rafi", "secret1");
        NewsListActivityMatVpLib news = openNews(logIn("rafi", "secret1"));
        NewsDetailsActivity details = openArticle(news, list(news, NewsFragment.class, 0), 0);
        assertEquals("University admission guide", text(details, R.id.tvNewsHeadDetails));
        ViewGroup tags = details.findViewById(R.id.flowLayoutNewsTagsNewsDetails);
        assertEquals("Admission", ((TextView) tags.getChildAt(0)).getText().toString());
        // The first row's article has id 12, as both this read mark and the image URL below show.
        // Only opening it records the read.
        waitUntil("the read mark", () -> user.done("news").contains(12));

        // Tapping the article image opens the zoom screen, which gets the image location through
        // the "url" extra.
        click(details, R.id.ivNewsImg);
        ZoomableImageActivity zoom = next(details, ZoomableImageActivity.class);
        assertTrue(zoom.getIntent().getStringExtra("url").endsWith("/files/news/12.png"));
    }

    @Test
    public void newsNotificationOpensAnArticleThatWasNeverListed() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        MainMenu home = logIn("rafi", "secret1");
        // The push goes into the store for this user, and deliverPushes hands it to the app, which
        // must post a system notification.
        server.store.push(user, newsPush(50, "Admission dates", 1));
        deliverPushes(user);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's saved intent is started as the system would start it. The article was
        // never in a list, so the details screen has only the id to fetch it by.
        NewsDetailsActivity fromSystem = (NewsDetailsActivity) start(shadowOf(shown.contentIntent).getSavedIntent());
        waitUntil("the article", () -> "Admission test dates announced".equals(text(fromSystem, R.id.tvNewsHeadDetails)));
        assertFalse(fromSystem.isFinishing());

        // Push 51 targets article 2, and push 52 targets id 99, which the server does not have.
        server.store.push(user, newsPush(51, "Science fair", 2));
        server.store.push(user, newsPush(52, "Withdrawn", 99));
        deliverPushes(user);
        // The toolbar's notification counter opens the in-app notification list.
        home.findViewById(R.id.rlNotifCountHolderToolbar).performClick();
        NotificationActivity notifications = next(home, NotificationActivity.class);
        RecyclerView rows = notifications.findViewById(R.id.rvNotification);
        // row() searches only attached rows, so this wait also covers the list laying itself out.
        waitUntil("the notification", () -> row(rows, "Science fair") != null);
        row(rows, "Science fair").performClick();
        NewsDetailsActivity details = next(notifications, NewsDetailsActivity.class);
        waitUntil("the article", () -> "New science fair for schools".equals(text(details, R.id.tvNewsHeadDetails)));

        // an article the server does not have closes its screen
        row(rows, "Withdrawn").performClick();
        NewsDetailsActivity missing = next(notifications, NewsDetailsActivity.class);
        // The lookup is asynchronous, so the test waits for the screen to finish before it reads
        // the toast.
        waitUntil("the screen to close", missing::isFinishing);
        assertEquals("News not found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a push's data map. The title doubles as the body, "target" is the article the
     * notification opens and "id" is the push's own id, so push 50 opens article 1. Numbers are
     * stored as strings.
     */
    private static Map<String, String> newsPush(int id, String title, int article) {
        Map<String, String> push = new HashMap<>();
        push.put("id", "" + id);
        push.put("title", title);
        push.put("body", title);
        push.put("time", "2026-12-01 10:00:00");
        push.put("type", "8");
        push.put("target", "" + article);
        return push;
    }

    @Test
    public void userLikesAndBookmarksAnArticle() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        NewsListActivityMatVpLib news = openNews(logIn("rafi", "secret1"));
        NewsDetailsActivity details = openArticle(news, list(news, NewsFragment.class, 0), 0);
        // The like counter toggles. The second tap must bring it back to 0, and the server's like
        // set must end empty rather than keep the id.
        click(details, R.id.tvLikeCounter);
        waitUntil("the like", () -> "1".equals(text(details, R.id.tvLikeCounter)));
        click(details, R.id.tvLikeCounter);
        waitUntil("the like removed", () -> "0".equals(text(details, R.id.tvLikeCounter)));
        assertTrue(user.done("news_like").isEmpty());

        // The bookmark button adds article 12 to the user's news bookmarks in the store.
        click(details, R.id.fabBmNewsDetails);
        waitUntil("the bookmark", () -> user.done("news_bookmark").contains(12));
    }

    @Test
    public void guestIsSentToLogInToLikeOrBookmark() throws Exception {
        NewsListActivityMatVpLib news = openNews(exploreAsGuest());
        NewsDetailsActivity details = openArticle(news, list(news, NewsFragment.class, 0), 0);
        // A guest's like only shows a toast and opens the login screen. The bookmark button below
        // does the same.
        click(details, R.id.tvLikeCounter);
        assertEquals("Please log-in to continue.", ShadowToast.getTextOfLatestToast());
        next(details, AccessActivity.class);
        click(details, R.id.fabBmNewsDetails);
        Activity access = next(details, AccessActivity.class);

        // Logged in there, the guest comes back to the news list, which now has "Bookmarks" too.
        newUser("rafi", "secret1");
        type(access, R.id.etUserName, "rafi");
        type(access, R.id.etPassword, "secret1");
        click(access, R.id.btnAccess);
        next(access, SplashScreen.class);
        // The news list stayed open beneath the login flow. Pausing and resuming it runs its
        // resume pass, after which a second tab must exist.
        new Instrumentation().callActivityOnPause(news);
        new Instrumentation().callActivityOnResume(news);
        ((MaterialViewPager) news.findViewById(R.id.materialViewPager)).getPagerTitleStrip().getChildAt(1).performClick();
        // No assertion follows because list throws an AssertionError when there is no second
        // NewsFragment.
        list(news, NewsFragment.class, 1);
    }

    @Test
    public void likeCountStaysInBengaliDigits() throws Exception {
        newUser("rafi", "secret1");
        // With the language preference set to 1, both the changed like count and the untouched
        // share count must show Bengali digits.
        UserPrefs.setLangSettings(context(), 1);
        NewsListActivityMatVpLib news = openNews(logIn("rafi", "secret1"));
        NewsDetailsActivity details = openArticle(news, list(news, NewsFragment.class, 0), 0);
        click(details, R.id.tvLikeCounter);
        waitUntil("the like", () -> "১".equals(text(details, R.id.tvLikeCounter)));
        assertEquals("০", text(details, R.id.tvShareCounter));
    }

    @Test
    public void guestSharesAnArticle() throws Exception {
        NewsListActivityMatVpLib news = openNews(exploreAsGuest());
        NewsDetailsActivity details = openArticle(news, list(news, NewsFragment.class, 0), 0);
        click(details, R.id.tvShareCounter);
        // The share dialog's first button starts the external share SDK's activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFacebookShare).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(details).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());

        click(details, R.id.tvShareCounter);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOtherShare).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser returns a cancelled result, yet the count still rises to 1, so the share
        // counts when the chooser opens.
        shadowOf(details).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        waitUntil("the share count", () -> "1".equals(text(details, R.id.tvShareCounter)));
    }

    @Test
    public void guestOpensNewsByTagEvenWhenNotStored() throws Exception {
        NewsListActivityMatVpLib news = openNews(exploreAsGuest());
        NewsDetailsActivity details = openArticle(news, list(news, NewsFragment.class, 0), 0);
        ((ViewGroup) details.findViewById(R.id.flowLayoutNewsTagsNewsDetails)).getChildAt(0).performClick();
        NewsListByTag tagged = next(details, NewsListByTag.class);
        RecyclerView list = tagged.findViewById(R.id.recyclerView);
        // Four articles carry the first tag. The fourth is news 1, which sits on the feed's
        // unloaded second page.
        waitUntil("the tagged news", () -> list.getAdapter().getItemCount() == 4);
        // news 1 is on the feed's second page, which was never loaded
        NewsDetailsActivity oldest = openArticle(tagged, list, 3);
        assertEquals("Admission test dates announced", text(oldest, R.id.tvNewsHeadDetails));
    }

    @Test
    public void userSeesAllBookmarksFromTheDrawer() throws Exception {
        Store.User user = newUser("rafi", "secret1");
        // Three kinds of bookmark are seeded: a news bookmark, a topic bookmark, and a followed
        // forum question asked by another user.
        user.done("news_bookmark").add(3);
        user.done("topic_bookmark").add(11);   // LearnApi's Algebra
        ForumApi.follow(server, user, ForumApi.ask(server, newUser("mitu", "secret2"), "How do plants make food?"));
        MainMenu home = logIn("rafi", "secret1");
        click(home, R.id.drawerBookmarks);
        MyBookmarksActivity bookmarks = next(home, MyBookmarksActivity.class);
        // The tabs hold different fragment types (followed posts, bookmarked news, bookmarked
        // series), so each list is looked up by its fragment class at index 0.
        RecyclerView posts = list(bookmarks, FollowedPostsFragment.class, 0);
        waitUntil("the followed post", () -> posts.getAdapter().getItemCount() == 1);
        TabLayout tabs = bookmarks.findViewById(R.id.tabsMyBkms);
        tabs.getTabAt(1).select();
        RecyclerView newsList = list(bookmarks, BookmarksFragment.class, 0);
        waitUntil("the bookmarked news", () -> newsList.getAdapter().getItemCount() == 1);
        tabs.getTabAt(2).select();
        RecyclerView series = list(bookmarks, BookmarkListFragment.class, 0);
        waitUntil("the bookmarked series", () -> series.getAdapter().getItemCount() == 1);
        // Opening the series bookmark leads to that topic's video list.
        series.findViewHolderForAdapterPosition(0).itemView.performClick();
        next(bookmarks, TutVideoListActivity.class);
    }

    /** From the launcher through the login screen's "explore as guest" link to the home screen. */
    private MainMenu exploreAsGuest() throws Exception {
        Activity access = next(launch(), AccessActivity.class);
        click(access, R.id.tvExploreAsGuestAccess);
        return next(access, MainMenu.class);
    }

    /** Taps the home screen's News tile. */
    private NewsListActivityMatVpLib openNews(MainMenu home) throws Exception {
        RecyclerView menu = home.findViewById(R.id.rvMainMenu);
        // Idling lets the menu bind its tiles. Only attached children are scanned, so the News
        // tile must be on screen.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View tile = menu.getChildAt(i);
            // contentEquals compares against any CharSequence, including a styled one. Every tile
            // named News gets clicked.
            if ("News".contentEquals(((TextView) tile.findViewById(R.id.tvNameMainMenu)).getText()))
                tile.findViewById(R.id.ivIconMainMenu).performClick();
        }
        return next(home, NewsListActivityMatVpLib.class);
    }

    /** Taps the row of a news list, once loaded, and waits for the article (all have tags) to be fetched. */
    private NewsDetailsActivity openArticle(Activity from, RecyclerView list, int position) throws Exception {
        // The row must exist in the adapter before the test scrolls to it and binds it.
        waitUntil("the news list", () -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        NewsDetailsActivity details = next(from, NewsDetailsActivity.class);
        ViewGroup tags = details.findViewById(R.id.flowLayoutNewsTagsNewsDetails);
        // Tags appear only after the article has been fetched, so a non-empty tag layout marks the
        // load as done.
        waitUntil("the article with its tags", () -> tags.getChildCount() > 0);
        return details;
    }

    /** The list of the index-th fragment of the class in the activity. */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> cls, int index) {
        // Idling lets pending fragment transactions commit, so getFragments is current.
        shadowOf(Looper.getMainLooper()).idle();
        int seen = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && seen++ == index) return f.getView().findViewById(R.id.recyclerView);
        // Thrown when there are too few instances. Some tests rely on this as their assertion.
        throw new AssertionError("no " + cls.getSimpleName() + " " + index);
    }

    private static String headline(RecyclerView list, int position) {
        // The row is scrolled into view and bound first, because an unbound position has no
        // holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tvNewsHeadline)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown row of the notification list with this title, or null. */
    private static View row(RecyclerView rows, String title) {
        // Only attached children are searched, so a row that is off screen or not yet laid out
        // yields null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView titleView = rows.getChildAt(i).findViewById(R.id.tvTitleNotifItem);
            if (title.contentEquals(titleView.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    /** Pulls the list's swipe layout up from the bottom, as the layout reports that gesture. */
    private static void pullUp(RecyclerView list) throws Exception {
        // The list's direct parent must be the swipe layout, or the cast fails.
        SwipyRefreshLayout layout = (SwipyRefreshLayout) list.getParent();
        // The refresh listener sits in a private field. Calling it with BOTTOM acts like a pull
        // from the bottom without any touch events.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }
}
