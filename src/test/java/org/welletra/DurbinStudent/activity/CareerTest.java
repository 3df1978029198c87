/*
 * Walks the career part of the app the way a user does: home screen, the first tile, the career
 * list, a career's details, its universities and one university's details. It runs against the
 * in-process server and checks caching while offline, search suggestions and search filtering in
 * the toolbar's search box, paging by a pull at the list's end, details text in two languages, and
 * the seen count and the map hand-off. The private helpers lay out each RecyclerView tall enough
 * to hold every row and find views by type or by shown text, so that taps reach the view that
 * holds the click listener.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.views.SearchViewForLists;

/** Careers and universities, from the Vision tile of the home screen. */
public class CareerTest extends AppTest {

    @Test
    public void careerListIsCachedAndSearchable() throws Exception {
        MainMenu home = guestHome();
        CareerListActivity list = openCareers(home);
        assertEquals("Architect", rowText(list, R.id.rvCareerList, 0));
        list.onBackPressed();

        // offline, the second visit shows the careers cached by the first, and its search box suggests them
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list = next(tapVision(home), CareerListActivity.class);
        // With no network the list still has all 4 careers, which must come from the first visit's
        // cache.
        assertEquals(4, rows(list, R.id.rvCareerList).getAdapter().getItemCount());
        // The upper-case text shows that suggestions match without regard to case.
        waitForSuggestions(list, "SOFT", 2);

        ((SearchViewForLists) searchItem(list).getActionView()).setQuery("engineer", true);
        assertEquals(2, rows(list, R.id.rvCareerList).getAdapter().getItemCount());
        // The first back press closes the search and brings back the full list; only the second
        // one closes the screen.
        list.onBackPressed();
        assertEquals(4, rows(list, R.id.rvCareerList).getAdapter().getItemCount());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void careerDetailsShowCardsAndCountAsSeen() throws Exception {
        newUser("mina", "pass1");
        // A logged-in user is needed so that the visit counts as seen.
        CareerDetailsActivity details = openCareer(logIn("mina", "pass1"), "Software Engineer");
        assertEquals("Programmer, Software Developer", text(details, R.id.tvBodySurNamesCareerDetails));
        assertEquals("* BSc in Computer Science and Engineering\n* MSc in Computer Science and Engineering",
                text(details, R.id.tvReqCareerDetails));
        // The brief starts shortened to 84 characters, and tapping its card shows the whole text.
        assertEquals(84, text(details, R.id.tvBodyBriefCareerDetails).length());
        click(details, R.id.cvBriefCareerDetails);
        assertTrue(text(details, R.id.tvBodyBriefCareerDetails).endsWith("as they grow."));
        // This career has no card for the section this id names, so that card stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.cvSSCareerDetails).getVisibility());

        // Launching again with the stored login goes straight to the home screen, which picks up
        // the seen count.
        next(launch(), MainMenu.class);
        waitUntil("the seen count on the home screen", () -> UserPrefs.getMenuCareerSeen(context()) == 1);
    }

    @Test
    public void bengaliCareerDetailsKeepBengaliHeadings() throws Exception {
        // Language setting 1 is set before any screen opens, so the list shows the career under
        // its Bengali name and the headings are expected in Bengali, with their spaces as they
        // are.
        UserPrefs.setLangSettings(context(), 1);
        CareerDetailsActivity details = openCareer(guestHome(), "সফটওয়্যার প্রকৌশলী");
        assertEquals("অন্যান্য নাম", text(details, R.id.tvHeadSurNamesCareerDetails));
        assertEquals(" যোগ্যতা", text(details, R.id.tvReqHeadCareerDetails));
        assertEquals(" চাকরী  ক্ষেত্র", text(details, R.id.tvJobsHeadCareerDetails));
    }

    @Test
    public void universitiesForACareerPageAndSearch() throws Exception {
        CareerUniList unis = openUniversities();
        // offline, a pull only offers to retry; the user closes that, and the next pull online still brings page 2
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // This pull is made while offline.
        pullUp(unis.findViewById(R.id.swipeRefreshLayoutOrangeLib));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        pullUp(unis.findViewById(R.id.swipeRefreshLayoutOrangeLib));
        // Page 1's 10 rows plus 1 row from page 2 make 11.
        waitUntil("page 2", () -> rows(unis, R.id.recyclerView).getAdapter().getItemCount() == 11);
        waitForSuggestions(unis, "Hathazari", 1);   // from page 2

        ((SearchViewForLists) searchItem(unis).getActionView()).setQuery("engineering and", true);
        // Submitting the query leaves 4 of the 11 universities in the list.
        assertEquals(4, rows(unis, R.id.recyclerView).getAdapter().getItemCount());
        unis.onBackPressed();
        // Back closes the search and brings back every loaded page, not just page 1.
        assertEquals(11, rows(unis, R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void universityDetailsOpenTheMap() throws Exception {
        UniDetailsActivity uni = openUniversity("Bangladesh University of Engineering and Technology");
        assertEquals("1962", text(uni, R.id.tvEstYearUniDetails));
        assertEquals("4 Years", text(uni, R.id.tvDurationUniDetails));
        assertEquals("www.buet.ac.bd", text(uni, R.id.tvWebsiteUniDetails));

        click(uni, R.id.btnMapUniDetails);
        // The map screen gets the university's address as the uaddress extra.
        Activity map = next(uni, GMapUniLocation.class);
        assertEquals("Palashi, Dhaka", map.getIntent().getStringExtra("uaddress"));
        // without Google's map app (as here) the map is Google's static map in the browser
        Intent browser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser address carries the university's coordinates as the map's centre.
        assertTrue(browser.getDataString(), browser.getDataString().contains("center=23.7265,90.3925&"));
        // The map screen only hands over to the browser, then closes.
        assertTrue(map.isFinishing());
    }

    // ---- the way a user goes: home, Vision tile, a career, its universities, a university

    private MainMenu guestHome() throws Exception {
        // The launcher's next screen is the login screen for a user who is not logged in.
        Activity access = next(launch());
        click(access, R.id.tvExploreAsGuestAccess);
        return next(access, MainMenu.class);
    }

    private MainMenu tapVision(MainMenu home) {
        RecyclerView tiles = rows(home, R.id.rvMainMenu);
        // Tile 0 is the Vision tile, and its icon is the view with the click listener.
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivIconMainMenu).performClick();
        return home;
    }

    private CareerListActivity openCareers(MainMenu home) throws Exception {
        CareerListActivity list = next(tapVision(home), CareerListActivity.class);
        // The list is ready once all 4 careers have arrived from the server or the cache.
        waitUntil("the careers", () -> rows(list, R.id.rvCareerList).getAdapter().getItemCount() == 4);
        return list;
    }

    private CareerDetailsActivity openCareer(MainMenu home, String name) throws Exception {
        CareerListActivity list = openCareers(home);
        clickRow(list, R.id.rvCareerList, name);
        CareerDetailsActivity details = next(list, CareerDetailsActivity.class);
        // The details are loaded once the requirements text is no longer empty.
        waitUntil("the career's details", () -> text(details, R.id.tvReqCareerDetails).length() > 0);
        return details;
    }

    private CareerUniList openUniversities() throws Exception {
        CareerDetailsActivity details = openCareer(guestHome(), "Software Engineer");
        click(details, R.id.fabUniSearchCareerDetails);
        CareerUniList unis = next(details, CareerUniList.class);
        // The first page holds 10 universities.
        waitUntil("page 1", () -> rows(unis, R.id.recyclerView).getAdapter().getItemCount() == 10);
        return unis;
    }

    private UniDetailsActivity openUniversity(String name) throws Exception {
        CareerUniList unis = openUniversities();
        clickRow(unis, R.id.recyclerView, name);
        UniDetailsActivity uni = next(unis, UniDetailsActivity.class);
        // The semesters field shows "--" until the details arrive.
        waitUntil("the university's details", () -> !text(uni, R.id.tvSemestersUniDetails).equals("--"));
        return uni;
    }

    // ---- views

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MenuItem searchItem(Activity activity) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionSearch);
        // Expanding the item creates and attaches its action view; a later call expands it again,
        // which does no harm.
        item.expandActionView();
        return item;
    }

    /** Types into the search box until it offers as many suggestions. */
    private void waitForSuggestions(Activity activity, String typed, int count) {
        AutoCompleteTextView box = findBox(searchItem(activity).getActionView());
        box.setText(typed);
        // Suggestions are filtered away from the main thread and published through the main
        // looper, so the count is polled while waitUntil runs the looper.
        waitUntil(count + " suggestions for " + typed, () -> box.getAdapter().getCount() == count);
    }

    private static AutoCompleteTextView findBox(View view) {
        // A depth-first search that returns the first AutoCompleteTextView found, which is the
        // search box inside the SearchView.
        if (view instanceof AutoCompleteTextView) return (AutoCompleteTextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AutoCompleteTextView box = findBox(((ViewGroup) view).getChildAt(i));
            if (box != null) return box;
        }
        return null;
    }

    /** The list, laid out tall enough to hold every row. */
    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The RecyclerView only binds the rows it lays out; a height of 8000 pixels lays them all
        // out, so findViewHolderForAdapterPosition and getChildAt reach every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static String rowText(Activity activity, int id, int position) {
        // Each row of the career list is itself a TextView.
        return ((TextView) rows(activity, id).findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /** Taps the row that shows the text (its clickable view). */
    private static void clickRow(Activity activity, int id, String text) {
        RecyclerView list = rows(activity, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View shown = withText(row, text);
            if (shown == null) continue;
            while (!shown.hasOnClickListeners() && shown != row) shown = (View) shown.getParent();
            shown.performClick();
            return;
        }
        // If no laid-out row shows the exact text, the test fails.
        throw new AssertionError("no row shows " + text);
    }

    private static View withText(View view, String text) {
        // Only an exact match of the whole text counts, and the first match found depth-first
        // wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger drawn up from the bottom of the list (all its rows shown), as a user asks for the next page. */
    private static void pullUp(ViewGroup layout) throws Exception {
        // The layout is laid out before the touches so their coordinates land on the list inside
        // it.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 8000);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 7900 and moves up in 18 steps of 50 pixels to 7000, an upward
        // drag of 900 pixels from the list's end.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 7900, 0));
        for (int y = 7850; y >= 7000; y -= 50)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 540, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 540, 7000, 0));
        // the host draws no frames: the spinner's animation ends as its last frame would end it
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getAnimation() == null) continue;
            // Each child that still has an animation set gets its onAnimationEnd called directly.
            Method end = child.getClass().getMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(child);
        }
    }
}
