/*
 * Shows the home screen as a grid of six menu tiles, first filled from counts cached in UserPrefs
 * and then, for a logged-in user, refreshed from the server. onCreate registers the FCM token when
 * logged in, builds the grid and starts the count and schedule-rule requests, and onResume reloads
 * notifications each time the screen comes back. The count response replaces tiles by fixed index,
 * so buildMenuItems and loadMenuCounts must keep the same order. The new counts are written back
 * to UserPrefs so the next start shows them. A first Back press shows a hint, and a second one
 * within 1.5 seconds exits.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.MainMenuAdapter;
import org.welletra.DurbinStudent.api.FcmRegisterRequest;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.NotifStorage;
import org.welletra.DurbinStudent.database.RuleStorage;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.model.MainMenuItem;
import org.welletra.DurbinStudent.model.NotifItem;
import org.welletra.DurbinStudent.model.Rule;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends BaseActivity {

    private static final String TAG = MainMenu.class.getSimpleName();
    /**
     * Read once in onCreate and then used by loadMenuCounts and loadNotifications, so a login
     * change is not seen until the activity is created again.
     */
    private boolean loggedIn = false;
    /**
     * At 0 the next Back press shows the hint, and at 1 it exits; the delayed runnable in
     * showExitHint sets it back to 0.
     */
    private int backPressCount = 0;
    /**
     * Stays null if the layout has no rvMainMenu, and in that case loadMenuCounts, which would
     * call update on it, is never started.
     */
    private MainMenuAdapter adapter;

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_menu;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.app_name));
    }

    @Override
    protected boolean isGuestAllowed() {
        // Guests may open this screen; the count and notification requests check loggedIn and are
        // skipped for them, but the schedule-rule request is not.
        return true;
    }

    @Override
    public void onBackPressed() {
        if(backPressCount < 1) {
            showExitHint();
        }
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedIn = isLoggedIn();
        if (loggedIn) {
            registerFcmToken();
        }
        RecyclerView rvMenu = findViewById(R.id.rvMainMenu);
        if(rvMenu != null){
            rvMenu.setHasFixedSize(true);
            // Portrait gives 2 columns, so the six tiles take 3 rows; any other orientation gives
            // 3 columns and 2 rows.
            int cols = AppUtils.isDevicePortrait(getResources()) ? 2 : 3;
            rvMenu.setLayoutManager(new GridLayoutManager(this, cols));
            // The adapter must exist before loadMenuCounts, because its response callback calls
            // adapter.update.
            adapter = new MainMenuAdapter(this, buildMenuItems(), findViewById(R.id.bg));
            rvMenu.setAdapter(adapter);
            loadMenuCounts();
            // Sent whether or not the user is logged in.
            loadScheduleRules();
        }
        Intent intent = getIntent();
        if(intent.hasExtra("intro") && intent.getBooleanExtra("intro",false)){
            Intent intent1 = new Intent(this, HandbookActivity.class);
            startActivity(intent1);
            // Sets the flag on this activity's intent to false so later reads of the intent do not
            // open the handbook again.
            getIntent().putExtra("intro", false);
        }
    }

    private void registerFcmToken() {
        // getToken can return null while no token exists yet, which is why both null and empty are
        // checked below.
        String fcm = FirebaseInstanceId.getInstance().getToken();
        // the token itself is not logged, only whether one is available
        Logger.d(TAG, "current fcm token: "+(fcm != null && fcm.length() > 0 ? "[set]" : "[empty]"));
        if (fcm != null && fcm.length() > 0) {
            FcmRegisterRequest registerRequest = new FcmRegisterRequest(this, new RequestCallback() {
                @Override
                public void onStartRequest() {
                }

                @Override
                public void onFinishRequest() {
                }

                @Override
                public void onSuccessResponse(Object data) {
                    // Only success touches storage, clearing the "FCM" value; start, finish and
                    // error do nothing, so a failed registration is tried again only on a later
                    // onCreate while logged in.
                    UserPrefs.setData(MainMenu.this, "FCM", "");
                }

                @Override
                public void onErrorResponse(int errorType, String message) {
                }

            }, fcm);
            registerRequest.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication)getApplication(), TAG);
        loadNotifications();
    }

    private void showExitHint() {
        backPressCount = 1;
        UiUtils.showToastShort(this, "Press Back Again to Exit");
        // A Handler built without arguments posts to the current thread's looper, here the UI
        // thread, so the reset runs on the same thread that reads backPressCount.
        Handler timeHandler = new Handler();
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        }, 1500);
    }

    private void loadMenuCounts() {
        if (loggedIn) {
            ApiClient.getRequest(this, "/menu/count?", new ResponseListener() {
                @Override
                public void onResponse(int code, String responseBody) {
                    // Code 1 is the only case handled. The second argument is then parsed as
                    // the JSON body; any other code leaves the cached counts on screen.
                    if(code == 1){
                        try {
                            JSONObject response = new JSONObject(responseBody);
                            JSONObject data = AppUtils.getJSONObjectJ(response, "data");

                            JSONObject career = AppUtils.getJSONObjectJ(data, "career");
                            int cTot = AppUtils.getIntJ(career, "total");
                            int cSeen = AppUtils.getIntJ(career, "seen");

                            JSONObject university = AppUtils.getJSONObjectJ(data, "versity");
                            int uTot = AppUtils.getIntJ(university, "total");
                            int uSeen = AppUtils.getIntJ(university, "seen");

                            JSONObject problem = AppUtils.getJSONObjectJ(data, "problems");
                            int pTot = AppUtils.getIntJ(problem, "total");
                            int pSolved = AppUtils.getIntJ(problem, "solved");

                            JSONObject contest = AppUtils.getJSONObjectJ(data, "contest");
                            int cnTot = AppUtils.getIntJ(contest, "total");
                            int cnJoined = AppUtils.getIntJ(contest, "joined");

                            JSONObject fight = AppUtils.getJSONObjectJ(data, "fight");
                            int fTot = AppUtils.getIntJ(fight, "total");

                            JSONObject forum = AppUtils.getJSONObjectJ(data, "forum");
                            int foTot = AppUtils.getIntJ(forum, "total");
                            int foSeen = AppUtils.getIntJ(forum, "seen");

                            JSONObject news = AppUtils.getJSONObjectJ(data, "news");
                            int nTot = AppUtils.getIntJ(news, "total");
                            int nSeen = AppUtils.getIntJ(news, "seen");

                            JSONObject video = AppUtils.getJSONObjectJ(data, "video");
                            int vTot = AppUtils.getIntJ(video, "total");
                            int vSeen = AppUtils.getIntJ(video, "seen");

                            // Indices 0 to 5 must match the order built in buildMenuItems.
                            // Vision sums career and versity, e.g. totals 4 + 6 = 10 and seen 1 +
                            // 2 = 3.
                            adapter.update(0, buildVisionItem(-1, -1, (cTot+uTot),(cSeen+uSeen)));
                            adapter.update(1, buildExamItem(-1, -1, pTot, pSolved));
                            // The contest tile's second count is the fight total, and fight is the
                            // only group whose value is not saved below.
                            adapter.update(2, buildContestItem(-1, fTot, cnTot, cnJoined));
                            NotifStorage storage = new NotifStorage(MainMenu.this);
                            int unSeenCount = storage.getUnreadNotifCount();
                            // The forum tile's second count comes from unread notifications in
                            // local storage, not from the response.
                            adapter.update(3, buildForumItem(-1,unSeenCount,foTot,foSeen));
                            adapter.update(4, buildNewsItem(-1, -1, nTot, nSeen));
                            adapter.update(5, buildElearningItem(-1, -1, vTot, vSeen));

                            // These are the values buildMenuItems reads on the next start; the
                            // fight total is not among them, so at start the contest tile gets 0
                            // there.
                            UserPrefs.saveMainMenuStats(
                                    MainMenu.this,
                                    cTot,
                                    cSeen,
                                    uTot,
                                    uSeen,
                                    pTot,
                                    pSolved,
                                    cnTot,
                                    cnJoined,
                                    foTot,
                                    foSeen,
                                    nTot,
                                    nSeen,
                                    vTot,
                                    vSeen
                            );
                            // The stored points are passed as the fallback argument, so a response
                            // without "point" leaves them as they were.
                            UserPrefs.setUserPoints(MainMenu.this, AppUtils.getIntJ(data, "point", UserPrefs.getUserPoints(MainMenu.this)));
                            UserPrefs.setSupportNumber(MainMenu.this, AppUtils.getStringJ(data, "support", "8800000000000"));
                        } catch (JSONException e) {
                            // A parse error only prints the trace; tiles updated before the throw
                            // keep their new values and nothing is saved.
                            e.printStackTrace();
                        }
                    }
                }
            }, Request.Priority.LOW, true, false);
        }
    }

    /**
     * Builds the initial six items from stored counts, in the fixed index order that
     * loadMenuCounts updates.
     */
    private ArrayList<MainMenuItem> buildMenuItems() {
        ArrayList<MainMenuItem> menuList = new ArrayList<>();
        // Same sum as in loadMenuCounts: stored career and versity totals added together, and
        // their seen counts added together.
        menuList.add(0, buildVisionItem(-1, -1, (UserPrefs.getMenuCareerTot(this)+UserPrefs.getMenuUniTot(this)), (UserPrefs.getMenuCareerSeen(this)+UserPrefs.getMenuUniSeen(this))));
        menuList.add(1, buildExamItem(-1, -1, UserPrefs.getMenuSSTotal(this), UserPrefs.getMenuSSSolved(this)));
        // The fight total is not cached, so this slot starts at 0 until the server responds.
        menuList.add(2, buildContestItem(-1, 0, UserPrefs.getMenuContestTotal(this), UserPrefs.getMenuContestJoined(this)));
        // The second slot starts at -1 here and holds the unread notification count once
        // loadMenuCounts succeeds.
        menuList.add(3, buildForumItem(-1, -1, UserPrefs.getMenuPostTotal(this), UserPrefs.getMenuPostSeen(this)));
        menuList.add(4, buildNewsItem(-1, -1, UserPrefs.getMenuNewsTotal(this), UserPrefs.getMenuNewsSeen(this)));
        menuList.add(5, buildElearningItem(-1, -1, UserPrefs.getMenuVideoTotal(this), UserPrefs.getMenuVideoSeen(this)));
        return menuList;
    }

    private void onNotificationsResponse(int code, String responseBody) {
        if(code == 1){
            try {
                JSONObject jObj = new JSONObject(responseBody);
                // The list is nested, read from the "data" array inside the top-level "data"
                // object; getJSONObject throws if that object is missing, and the catch below
                // handles it.
                JSONArray jArr = AppUtils.getJSONArrayJ(jObj.getJSONObject("data"), "data");
                NotifStorage notifStorage = new NotifStorage(this);
                // The insert is synchronous, so configToolbar runs only after the new
                // notifications are stored.
                notifStorage.insertAllSync(NotifItem.parseNotifItemList(jArr));
                configToolbar(getToolBar());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadNotifications() {
        if(loggedIn){
            // Only the first page is fetched; loggedIn is always true when this line runs.
            ApiClient.getRequest(this, "/noti/list?page=1", (code, responseBody) -> onNotificationsResponse(code, responseBody),  Request.Priority.LOW, loggedIn, false);
        }
    }

    private void loadScheduleRules() {
        ApiClient.getRequest(this, "/v3/rule?", new ResponseListener() {
            @Override
            public void onResponse(int code, String responseBody) {
                if(code == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // getJSONArray throws JSONException when "data" is absent or not an array,
                        // which the catch below reports.
                        JSONArray data = jsonObject.getJSONArray("data");

                        RuleStorage storage = new RuleStorage(MainMenu.this);
                        // Rules are stored locally and not shown on this screen.
                        storage.insertRules(Rule.parseList(data));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false, null, false);
    }

    /**
     * Each tile builder passes its four counts through unchanged with a fixed id, 101 here and 102
     * to 106 below, plus that tile's icon, title and two colours.
     */
    private MainMenuItem buildVisionItem(int i1, int i2, int i3, int i4) {
        return new MainMenuItem(101,
                i1,
                i2,
                i3,
                i4,
                R.drawable.ico_vision,
                getString(R.string.txt_title_vision),
                R.color.ico_vision_p,
                R.color.ico_vision_s
        );
    }

    private MainMenuItem buildExamItem(int i1, int i2, int i3, int i4) {
        return new MainMenuItem(102,
                i1,
                i2,
                i3,
                i4,
                R.drawable.ico_self_study,
                getString(R.string.txt_title_exam),
                R.color.ico_exam_p,
                R.color.ico_exam_s
        );
    }

    private MainMenuItem buildContestItem(int i1, int i2, int i3, int i4) {
        return new MainMenuItem(103,
                i1,
                i2,
                i3,
                i4,
                R.drawable.ico_contest,
                getString(R.string.txt_title_contest),
                R.color.ico_contest_p,
                R.color.ico_contest_s
        );
    }

    private MainMenuItem buildForumItem(int i1, int i2, int i3, int i4) {
        return new MainMenuItem(104,
                i1,
                i2,
                i3,
                i4,
                R.drawable.ico_st_net,
                getString(R.string.txt_title_forum),
                R.color.ico_forum_p,
                R.color.ico_forum_s
        );
    }

    private MainMenuItem buildNewsItem(int i1, int i2, int i3, int i4) {
        return new MainMenuItem(105,
                i1,
                i2,
                i3,
                i4,
                R.drawable.ico_news,
                getString(R.string.txt_title_news),
                R.color.ico_news_p,
                R.color.ico_news_s
        );
    }

    private MainMenuItem buildElearningItem(int i1, int i2, int i3, int i4) {
        return new MainMenuItem(106,
                i1,
                i2,
                i3,
                i4,
                R.drawable.ico_dist_learn,
                getString(R.string.txt_title_e_learning),
                R.color.ico_el_p,
                R.color.ico_el_s
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's home button opens the navigation drawer from the start edge instead of
            // going up.
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
