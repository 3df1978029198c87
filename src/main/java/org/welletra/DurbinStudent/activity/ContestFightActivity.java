/*
 * Shows contests and fights in two tabs whose fragments read their lists from one shared
 * ContestViewModel, which this activity fills from the server. onCreate requests the first page of
 * each list and both winner lists. Later pages are requested when an adapter calls load(), and
 * each reply is merged by id into the list the view model already holds. Per-list page numbers,
 * in-flight flags and end flags allow one page request per list at a time and stop further
 * requests once a page comes back empty. Card and row clicks arrive through MainClickListener and
 * FightListener and lead to registration (with a code dialog for private contests and a start-time
 * alarm), to deletion, or to other screens.
 */
package org.welletra.DurbinStudent.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.api.FightDeleteRequest;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.ServerClock;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.fragments.ContestListFragment;
import org.welletra.DurbinStudent.fragments.FightListFragment;
import org.welletra.DurbinStudent.listener.FightListener;
import org.welletra.DurbinStudent.listener.MainClickListener;
import org.welletra.DurbinStudent.listener.PageLoader;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.Contest;
import org.welletra.DurbinStudent.model.Fight;
import org.welletra.DurbinStudent.model.FightItem;
import org.welletra.DurbinStudent.model.Winner;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.services.ContestAlarmIntentService;
import org.welletra.DurbinStudent.viewmodel.ContestViewModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contests and fights in two tabs (ContestListFragment, FightListFragment). Both fragments read
 * the lists from contestFightVm, which this screen fills from the server: the contest list and the
 * fight list page by page (the adapters ask for the next page through PageLoader: 1 = contests,
 * 0 = fights), plus the contest winners and fight winners shown on the rotating card. The contest
 * cards' buttons (MainClickListener) register, open the problem set (ContestActivity) or the rank
 * list (RankListActivity); the fight rows (FightListener) accept (FightReadyActivity), delete,
 * show the history or go inside (FightActivity).
 * Boolean extra "contest" (true, or absent) opens the contest tab, false the fight tab.
 */
public class ContestFightActivity extends BaseActivity implements MainClickListener, PageLoader, FightListener {

    /**
     * Names the class both in the warning logs and in the page tracking done in onResume.
     */
    private static final String TAG = ContestFightActivity.class.getSimpleName();

    /** Paged lists: data {current_page, data: [...]}. Winner lists: data [...]. */
    static final String CONTEST_LIST_PATH = "/contest/list?page=";
    static final String CONTEST_REGISTER_PATH = "/contest/register?";
    static final String CONTEST_WINNERS_PATH = "/contest/winners?";
    static final String FIGHT_ITEMS_PATH = "/fight/items?page=";
    static final String FIGHT_WINNERS_PATH = "/fight/winners?";

    /**
     * The list codes the adapters pass to load(); any other value makes load() do nothing.
     */
    private static final int PAGE_CONTESTS = 1;
    private static final int PAGE_FIGHTS = 0;

    private ContestViewModel contestFightVm;

    /**
     * The last page number each list has received; load() asks for the page after it, while
     * onCreate asks for page 1 directly.
     */
    private int contestPage = 0;
    private int fightPage = 0;
    /**
     * Set when a page request goes out, and cleared when its reply arrives or when the request
     * reports no internet, so repeated binds of the last row send only one request at a time.
     */
    private boolean contestLoading = false;
    private boolean fightLoading = false;
    /**
     * Set when a reply holds no items, after which load() sends nothing more for that list; any
     * reply with items sets them back to false.
     */
    private boolean contestsEnded = false;
    private boolean fightsEnded = false;

    /**
     * The view model shared with both fragments, created on first use (the fragments may attach
     * before this screen's onCreate has finished).
     */
    public ContestViewModel getContestFightVm() {
        // ViewModelProvider returns the same instance for the same owner and class, so both
        // fragments and this activity share one view model.
        if (contestFightVm == null) {
            contestFightVm = new ViewModelProvider(this).get(ContestViewModel.class);
        }
        return contestFightVm;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_contest_fight;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_title_contest));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager viewPager = findViewById(R.id.vpContestFight);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new ContestListFragment() : new FightListFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Contests" : "Fights";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabsContestFight);
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 holds contests and tab 1 fights; when the extra is missing, the contest tab opens.
        viewPager.setCurrentItem(getIntent().getBooleanExtra("contest", true) ? 0 : 1);

        // The in-flight flags are still false at this point, so both page-1 requests always go out
        // here.
        loadContests(1);
        loadContestWinners();
        loadFights(1);
        loadFightWinners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }

    // ------------------------------------------------------------------ loading

    /**
     * Binding the last row of either list asks for the next page; a page already on its way or an
     * exhausted list asks for nothing.
     */
    @Override
    public void load(int list) {
        // For example, once contest page 2 has arrived contestPage is 2, so binding the last
        // contest card requests page 3.
        if (list == PAGE_CONTESTS) {
            if (!contestsEnded) loadContests(contestPage + 1);
        } else if (list == PAGE_FIGHTS) {
            if (!fightsEnded) loadFights(fightPage + 1);
        }
    }

    private void loadContests(final int page) {
        if (contestLoading) return;
        contestLoading = true;
        // Only the first contest page passes true as the fourth argument. The no-internet callback
        // clears the in-flight flag so that a later load() can try again.
        ApiClient.getRequest(this, CONTEST_LIST_PATH + page + "&",
                (status, body) -> onContestsLoaded(page, status, body),
                page <= 1, hasInternet -> {
                    if (!hasInternet) contestLoading = false;
                });
    }

    private void onContestsLoaded(int page, int status, String body) {
        // Cleared first so that every outcome below, a failed reply included, lets the next load()
        // send a request.
        contestLoading = false;
        if (status != 1) {
            Logger.w(TAG, "Contest list not loaded, status=" + status);
            // Only a failed first page warns the user; a failed later page is only logged.
            if (page <= 1) UiUtils.showWarningSnackBar(this, "Contests couldn't be loaded!");
            return;
        }
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            JSONArray array = AppUtils.getJSONArrayJ(data, "data");
            ArrayList<Contest> fetched = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Items that fail to parse are skipped one at a time, so one bad item does not
                // drop the rest of the page.
                try {
                    fetched.add(new Contest(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The server's current_page becomes the base for the next load(), with the requested
            // page passed as the fallback.
            contestPage = AppUtils.getIntJ(data, "current_page", page);
            if (fetched.isEmpty() && page > 1) {
                // Posting an unchanged list would rebind the last row and ask again.
                contestsEnded = true;
                return;
            }
            // A page-1 reply with no items marks the list as ended but still posts the empty list,
            // so the tab does not keep old cards.
            contestsEnded = fetched.isEmpty();
            // Page 1 starts from an empty list and so replaces everything. A later page starts
            // from a copy of the posted list: posted ids [5, 7] and fetched ids [7, 9] give [5, 7
            // (the fetched copy), 9].
            ArrayList<Contest> merged = page <= 1 ? new ArrayList<>() : copyOf(getContestFightVm().getContestListLive().getValue());
            for (Contest contest : fetched) {
                int index = indexOfContest(merged, contest.getId());
                if (index < 0) merged.add(contest);
                else merged.set(index, contest);
            }
            getContestFightVm().setContestList(merged);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadContestWinners() {
        // A null result leaves the winner card with the list it already shows.
        ApiClient.getRequest(this, CONTEST_WINNERS_PATH, (status, body) -> {
            ArrayList<Winner> winners = parseWinners(status, body);
            if (winners != null) getContestFightVm().setContestWinners(winners);
        }, false, null);
    }

    private void loadFights(final int page) {
        if (fightLoading) return;
        fightLoading = true;
        // Unlike contests, every fight page passes false as the fourth argument, including page 1.
        ApiClient.getRequest(this, FIGHT_ITEMS_PATH + page + "&",
                (status, body) -> onFightsLoaded(page, status, body),
                false, hasInternet -> {
                    if (!hasInternet) fightLoading = false;
                });
    }

    private void onFightsLoaded(int page, int status, String body) {
        fightLoading = false;
        // A failed fight page is only logged, whatever its page number, so the user sees no
        // warning.
        if (status != 1) {
            Logger.w(TAG, "Fight list not loaded, status=" + status);
            return;
        }
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            JSONArray array = AppUtils.getJSONArrayJ(data, "data");
            ArrayList<FightItem> fetched = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Any exception skips only that row, so a row that fails to parse does not
                    // stop the rest of the page.
                    fetched.add(FightItem.parseItem(array.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same page, end and merge rules as the contest list.
            fightPage = AppUtils.getIntJ(data, "current_page", page);
            if (fetched.isEmpty() && page > 1) {
                fightsEnded = true;
                return;
            }
            fightsEnded = fetched.isEmpty();
            ArrayList<FightItem> merged = page <= 1 ? new ArrayList<>() : copyOf(getContestFightVm().getFightListLive().getValue());
            for (FightItem fight : fetched) {
                int index = indexOfFight(merged, fight.getId());
                if (index < 0) merged.add(fight);
                else merged.set(index, fight);
            }
            getContestFightVm().setFightList(merged);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadFightWinners() {
        ApiClient.getRequest(this, FIGHT_WINNERS_PATH, (status, body) -> {
            ArrayList<Winner> winners = parseWinners(status, body);
            if (winners != null) getContestFightVm().setFightWinners(winners);
        }, false, null);
    }

    /**
     * Returns null when the reply is not a success, so the card keeps what it has.
     */
    private static ArrayList<Winner> parseWinners(int status, String body) {
        // A successful reply with no entries gives an empty list, which does replace the winners
        // shown; only a failure gives null.
        if (status != 1) return null;
        try {
            JSONArray array = AppUtils.getJSONArrayJ(new JSONObject(body), "data");
            ArrayList<Winner> winners = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (item != null) winners.add(Winner.parseWinner(item));
            }
            return winners;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> ArrayList<T> copyOf(ArrayList<T> list) {
        // Returns a fresh list in both cases, so the caller can change it and post it without
        // touching the list the view model holds; null becomes an empty list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static int indexOfContest(ArrayList<Contest> list, int id) {
        // A linear scan that returns the first index with a matching id, or -1 when none matches.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) return i;
        }
        return -1;
    }

    private static int indexOfFight(ArrayList<FightItem> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) return i;
        }
        return -1;
    }

    /** Posts the contest list again so the cards show a changed contest. */
    private void refreshContests() {
        // The Contest objects were changed in place; posting a new list instance makes the
        // observers bind the cards again.
        getContestFightVm().setContestList(copyOf(getContestFightVm().getContestListLive().getValue()));
    }

    // ------------------------------------------------------------------ contest cards

    @Override
    public void onRegisterClick(View view) {
        Contest contest = (Contest) view.getTag();
        if (contest == null) return;
        // Only states 0 and 1 act on this button; any other state does nothing.
        int state = contest.getContestState(this);
        if (state == 0) {
            // Running: ENTER CONTEST.
            if (contest.isRegistered()) openContest(contest, ContestActivity.class);
            else register(contest, true);
        } else if (state == 1) {
            // State 1 is the one onItemClick reports as not yet started, so registering here does
            // not open the contest.
            if (contest.isRegistered()) toast("You are already registered for this contest.");
            else register(contest, false);
        }
    }

    @Override
    public void onProblemSetClick(View view) {
        Contest contest = (Contest) view.getTag();
        if (contest != null) openContest(contest, ContestActivity.class);
    }

    @Override
    public void onRankListClick(View view) {
        Contest contest = (Contest) view.getTag();
        if (contest != null) openContest(contest, RankListActivity.class);
    }

    @Override
    public void onItemClick(View view) {
        Contest contest = (Contest) view.getTag();
        if (contest == null) return;
        int state = contest.getContestState(this);
        // A tap on the card acts like the button for a running contest, shows the start time for
        // state 1, and opens the problem set for any other state.
        if (state == 0) onRegisterClick(view);
        else if (state == 1) toast("The contest starts at " + contest.getTime());
        else onProblemSetClick(view);
    }

    @Override
    public void onDeleteClick(View view) {
        // Contest cards have no delete button.
    }

    @Override
    public void onAcceptClick(View view) {
        // Contest cards have no accept button.
    }

    private void openContest(Contest contest, Class<? extends BaseActivity> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("contest", contest);
        startActivity(intent);
    }

    /**
     * A private contest (one with a code) asks for the code first; the code the user types must
     * match the contest's and is sent along.
     */
    private void register(final Contest contest, final boolean enterAfter) {
        // A public contest is registered at once with an empty code.
        if (!contest.isPrivate()) {
            postRegister(contest, "", enterAfter);
            return;
        }
        final EditText codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeInput.setHint("Contest code");
        new AlertDialog.Builder(this)
                .setTitle("Private contest")
                .setMessage("Please enter the code of this contest.")
                .setView(codeInput)
                .setPositiveButton("REGISTER", (dialog, which) -> {
                    String code = codeInput.getText().toString().trim();
                    // The typed code, trimmed, is checked against the contest's own code before
                    // anything is sent; on a mismatch no request goes out.
                    if (code.equals(contest.getCode())) {
                        postRegister(contest, code, enterAfter);
                    } else {
                        UiUtils.showWarningSnackBar(this, "The contest code doesn't match!");
                    }
                })
                .setNegativeButton(R.string.txt_cancel, null)
                .show();
    }

    private void postRegister(final Contest contest, String code, final boolean enterAfter) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contest_id", String.valueOf(contest.getId()));
        params.put("code", code);
        ApiClient.postRequest(this, CONTEST_REGISTER_PATH, params, (status, body) -> {
            String msg = null;
            try {
                JSONObject json = new JSONObject(body);
                // When the server's msg is not empty, it replaces the default snack text in both
                // success and failure.
                msg = AppUtils.getStringJ(json, "msg");
                if (status == 1) {
                    JSONObject data = AppUtils.getJSONObjectJ(json, "data");
                    // The server's "register" value sets the flag, with true passed as the
                    // fallback.
                    contest.setRegistered(AppUtils.getBooleanJ(data, "register", true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success needs both status 1 and the registered flag. Then the user count rises, the
            // list is posted again, the start alarm is set and, when called from a running
            // contest, the contest opens.
            if (status == 1 && contest.isRegistered()) {
                contest.increaseUserCount();
                refreshContests();
                scheduleReminder(contest);
                UiUtils.showSnackMsg(this, AppUtils.isEmpty(msg) ? "Registered for " + contest.getName() : msg);
                if (enterAfter) openContest(contest, ContestActivity.class);
            } else {
                UiUtils.showWarningSnackBar(this, AppUtils.isEmpty(msg) ? "Registration failed! Please try again later." : msg);
            }
        });
    }

    /** The reminder: ContestAlarmIntentService at the contest's start, by the server clock. */
    private void scheduleReminder(Contest contest) {
        // Times are in seconds. A start at 1,000,600 with server time 1,000,000 gives 600,000 ms,
        // which is added to the device clock, so the delay follows the server clock even if the
        // device clock differs.
        long delayMs = (contest.getStartedAt() - ServerClock.getCurrentTime(this)) * 1000L;
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        // No alarm is set for a contest that has already started or when there is no AlarmManager.
        if (alarms == null || delayMs <= 0) return;
        Intent intent = new Intent(this, ContestAlarmIntentService.class);
        intent.putExtra("contest", contest);
        // The contest id is the request code, so registering again for the same contest replaces
        // its pending alarm instead of adding another; FLAG_UPDATE_CURRENT refreshes its extras.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, PendingIntent.getService(this,
                contest.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    // ------------------------------------------------------------------ fight rows

    @Override
    public void acceptFight(FightItem fight, boolean join) {
        // When conversion fails, toFight has already shown the user why.
        Fight summary = toFight(fight);
        if (summary == null) return;
        // Checked after the conversion, so a row that cannot be converted gets the unavailable
        // message rather than this one.
        if (!AppUtils.isGooglePlayServiceAvailable(this)) {
            toast("Online fights need Google Play services.");
            return;
        }
        Intent intent = new Intent(this, FightReadyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", true);
        intent.putExtra("fight", summary);
        startActivity(intent);
    }

    @Override
    public void deleteFight(final FightItem fight, boolean del) {
        // Nothing is sent until the user confirms; the second callback does nothing when the
        // dialog is dismissed.
        UiUtils.showDialog(this, R.drawable.ic_warning_yellow_700_24dp, "Your fight will be deleted. Are you sure?",
                () -> sendDeleteFight(fight), dialog -> { });
    }

    private void sendDeleteFight(final FightItem fight) {
        new FightDeleteRequest(this, new RequestCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                // On success the row is removed by id from a copy of the posted list, and no page
                // is reloaded.
                ArrayList<FightItem> fights = copyOf(getContestFightVm().getFightListLive().getValue());
                int index = indexOfFight(fights, fight.getId());
                if (index >= 0) fights.remove(index);
                getContestFightVm().setFightList(fights);
                UiUtils.showSnackMsg(ContestFightActivity.this, "Fight deleted");
            }

            @Override
            public void onErrorResponse(int responseCode, String message) {
                UiUtils.showWarningSnackBar(ContestFightActivity.this,
                        AppUtils.isEmpty(message) ? "The fight couldn't be deleted!" : message);
            }

            @Override
            public void onStartRequest() {
            }

            @Override
            public void onFinishRequest() {
            }
        }, fight.getId()).execute();
    }

    @Override
    public void onInfoUnavailable(FightItem fight) {
        // A null row is treated as status 0. Each STATUS constant has its own message, and any
        // other status gets the generic one.
        int status = fight == null ? 0 : fight.getStatus();
        String msg;
        if (status == FightItem.STATUS_LOCKED) msg = "This fight is locked: another student has accepted it.";
        else if (status == FightItem.STATUS_RUNNING) msg = "This fight is running between two other students.";
        else if (status == FightItem.STATUS_PROCESSING) msg = "The result of this fight is being processed.";
        else if (status == FightItem.STATUS_EXPIRED) msg = "This fight has expired.";
        else msg = "Details of this fight are not available.";
        toast(msg);
    }

    @Override
    public void showHistory(FightItem fight, View clickedView) {
        // Showing the history and going inside both open FightActivity with the same converted
        // summary.
        openFight(fight);
    }

    @Override
    public void goInsideFight(FightItem fight) {
        openFight(fight);
    }

    private void openFight(FightItem fight) {
        Fight summary = toFight(fight);
        if (summary == null) return;
        Intent intent = new Intent(this, FightActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fight", summary);
        startActivity(intent);
    }

    /**
     * Null, after telling the user, when the row lacks what a Fight needs (its creator).
     */
    private Fight toFight(FightItem fight) {
        try {
            // A null row also throws here, and is reported through onInfoUnavailable as status 0.
            return fight.toFight();
        } catch (Exception e) {
            e.printStackTrace();
            onInfoUnavailable(fight);
            return null;
        }
    }
}
