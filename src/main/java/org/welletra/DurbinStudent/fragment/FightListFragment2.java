/*
 * Lists fights and lets the user start a new one by picking a subject and then a chapter. The
 * fragment is retained, so onAttach rebinds a host that must implement SubjectListView and
 * onDetach clears it, which is why UI calls test view for null. Fight pages come from
 * FightListRequest, which reports back to this class's own RequestCallback methods; subject,
 * chapter, create, delete and dead-fight requests use anonymous callbacks instead. seenFightIds is
 * shared by paging and fight creation so each fight enters the list once. A handler loop prunes
 * fights the server reports dead, and a created fight starts a timer that polls for an opponent.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.welletra.DurbinStudent.adapter.ChapterAdapter;
import org.welletra.DurbinStudent.adapter.FightAdapter;
import org.welletra.DurbinStudent.adapter.SubjectAdapter;
import org.welletra.DurbinStudent.api.ChapterListRequest;
import org.welletra.DurbinStudent.api.DeadFightsTask;
import org.welletra.DurbinStudent.api.FightDeleteRequest;
import org.welletra.DurbinStudent.api.FightListRequest;
import org.welletra.DurbinStudent.api.FightNewRequest;
import org.welletra.DurbinStudent.api.SubjectListRequest;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.ChapterDao;
import org.welletra.DurbinStudent.database.SubjectDao;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.listener.SubjectListView;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Chapter;
import org.welletra.DurbinStudent.model.ChapterItem;
import org.welletra.DurbinStudent.model.Fight;
import org.welletra.DurbinStudent.model.Subject;
import org.welletra.DurbinStudent.model.SubjectItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FightListFragment2 extends Fragment
        implements RequestCallback {

    /**
     * Host activity, set in onAttach and nulled in onDetach; callbacks test it to skip work once
     * the fragment is detached.
     */
    private Context context;
    /**
     * Application context, never cleared in onDetach; the opponent poll uses it because its timer
     * may fire after context is nulled.
     */
    private Context appContext;
    /**
     * The host cast to SubjectListView; null while detached.
     */
    private SubjectListView view;
    /**
     * Pager whose responses arrive at this fragment's onStartRequest, onSuccessResponse,
     * onErrorResponse and onFinishRequest.
     */
    private FightListRequest pager;

    private FightAdapter fightAdapter;
    private SubjectAdapter subjectAdapter;
    private ChapterAdapter chapterAdapter;

    /**
     * Whether the new-fight panel is open; onFightCreateClick uses it as a toggle.
     */
    private boolean showingNewFightPanel;
    private SubjectDao subjectStore;
    private ChapterDao chapterStore;
    private Handler handler;

    /**
     * IDs of fights already in fightAdapter; only the keys matter. Both paging and fight creation
     * add to it, so a page that contains a just-created fight does not add it a second time.
     */
    private HashMap<Integer, Boolean> seenFightIds;
    /**
     * When set before onCreate, onCreate opens the new-fight panel once and then clears it.
     */
    private boolean createFightOnStart;

    //////////////////////////////////////////////////////////// Tag
    private static final String TAG = "d";

    /**
     * Lets the anonymous TimerTask reach TAG for its log line.
     */
    static String getLogTag() { return TAG; }

    //////////////////////////////////////////////////////////// Ask Server for Opponent
    private void showError(int status, String message) {
        String m = message;
        // A null, empty or one-character message falls back to the generic text.
        if (m == null || m.length() <= 1) m = "Error!\nPlease try again later ...";
        // Status 1 produces no toast at all, whatever the message.
        if (status != 1) UiUtils.showToastShort(context, m);
    }

    /**
     * Asks the server once, after a delay, whether fight has an opponent, and schedules another
     * poll while the answer is not accepted.
     */
    private void scheduleOpponentPoll(final Fight fight) {
        int random = (new Random(1)).nextInt(15);
        // Delay in seconds: nextInt(15) gives 0 to 14, so the delay is 45 to 185 s; for example 3
        // gives 45 + 30 = 75 s, scheduled below as 75000 ms.
        long delay = 15*3 + random*10;
        Logger.e(TAG, "Going to accept after sec: " + delay);
        // Each poll gets its own Timer, and each Timer owns one background thread.
        final Timer timer = new Timer();
        // Copied to a local so the task holds the application context rather than the activity.
        final Context appContext = this.appContext;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                ApiClient.getRequest(appContext, "/fight/opponent?fight_id=" + fight.getId(), (status, message) -> {
                    logOpponentResponse(status, message);
                }, false, (accepted) -> {
                    onOpponentAnswered(fight, accepted);
                });

                // Cancelling after the single request lets this timer's thread end; a retry comes
                // from a fresh Timer made in scheduleOpponentPoll.
                timer.cancel();
            }

            // A false answer starts another delayed poll, so polling repeats until the server
            // reports acceptance; nothing in this class cancels it.
            private void onOpponentAnswered(Fight fight, boolean accepted) {
                if (!accepted) {
                    FightListFragment2.this.scheduleOpponentPoll(fight);
                }
            }

            private void logOpponentResponse(int status, String message) {
                Logger.d(FightListFragment2.getLogTag(), "Opponent Response: " + message);
            }
        }, delay*1000L);
    }

    //////////////////////////////////////////////////////////// Remove Dead Fights
    private void removeDeadFights() {
        // Sends at most the first 100 fight IDs in list order; fights past that position are not
        // checked in this round.
        ArrayList<Integer> aliveFights = new ArrayList<>();
        for (int i = 0; i < fightAdapter.getItemCount(); i++) {
            if (aliveFights.size() >= 100) break;
            aliveFights.add(fightAdapter.getItem(i).getId());
        }
        RequestCallback cb = new RequestCallback() {

            @Override
            public void onStartRequest() {
            }

            @Override
            public void onSuccessResponse(Object response) {
                // A response that arrives after onDetach is ignored.
                if (context != null) {
                    JSONObject res = (JSONObject) response;
                    try {
                        // The response carries a "dead" array of fight IDs, and each one is
                        // removed from the adapter. A parse error ends the loop but keeps the
                        // removals already made.
                        JSONArray deadFights = res.getJSONArray("dead");
                        for (int i = 0; i < deadFights.length(); i++) {
                            int id = deadFights.getInt(i);
                            fightAdapter.removeItemById(id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(int status, String message) {
                showError(status, message);
            }

            @Override
            public void onFinishRequest() {
            }
        };

        new DeadFightsTask(context, cb, aliveFights).execute();
    }

    //////////////////////////////////////////////////////////// ViewClickListener - Subject
    private ViewClickListener createChapterListener() {
        // Attached to subjectAdapter: clicking a subject loads that subject's chapters into
        // chapterAdapter.
        return new ViewClickListener() {

            @Override
            public void onItemClick(View view) {
                if (!AppUtils.isNetConnected(context)) {
                    if (FightListFragment2.this.view != null) FightListFragment2.this.view.showNoInternet();
                    return;
                }
                // The clicked view's tag must hold the subject ID as an Integer.
                int subID = (Integer) view.getTag();

                downloadChapterList(subID, new RequestCallback() {

                    @Override
                    public void onStartRequest() {
                        if (FightListFragment2.this.view != null) FightListFragment2.this.view.showProgressBar(false);
                    }

                    @Override
                    public void onSuccessResponse(Object response) {
                        JSONObject result = (JSONObject) response;
                        try {
                            // Replaces the cached chapters that downloadChapterList put in the
                            // adapter with the server list, and rebinds the adapter to the view.
                            chapterAdapter.clear();
                            if (FightListFragment2.this.view != null)
                                FightListFragment2.this.view.setChapterAdapter(chapterAdapter);

                            JSONArray arr = result.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                Chapter chapter = new Chapter(arr.getJSONObject(i));
                                // Chapters of type 1 are left out, the same filter applied to the
                                // cached list.
                                if (chapter.getType() != 1) chapterAdapter.addItem(chapter);
                            }
                            chapterAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(int status, String message) {
                        showError(status, message);
                    }

                    @Override
                    public void onFinishRequest() {
                        if (FightListFragment2.this.view != null) FightListFragment2.this.view.hideProgressBar();
                    }
                });
            }

            @Override
            public void onAcceptClick(View view) {
            }

            @Override
            public void onDeleteClick(View view) {
            }
        };
    }

    //////////////////////////////////////////////////////////// ViewClickListener - Chapter
    private ViewClickListener createFightListener() {
        // Attached to chapterAdapter: clicking a chapter creates a new fight for it.
        return new ViewClickListener() {

            @Override
            public void onItemClick(View view) {
                int chapID = (Integer) view.getTag();
                createFight(chapID, new RequestCallback() {

                    @Override
                    public void onStartRequest() {
                        if (FightListFragment2.this.view != null) FightListFragment2.this.view.showProgressBar(false);
                    }

                    @Override
                    public void onSuccessResponse(Object response) {
                        try {
                            JSONObject json = (JSONObject) response;
                            int userID = UserPrefs.getUserID(getContext());

                            // Removes every fight created by the current user, walking backwards
                            // so a removal does not shift indexes still to be visited; for [mine,
                            // other, mine] it removes index 2, keeps 1, then removes 0.
                            for (int i = fightAdapter.getItemCount() - 1; i >= 0; i--) {
                                if (fightAdapter.getItem(i).getCreator().getId() == userID)
                                    fightAdapter.removeItem(i);
                            }

                            Fight fight = new Fight(json);
                            // Marked seen before insertion so a later page holding this fight adds
                            // no second copy; the fight goes to the top and its opponent poll
                            // starts.
                            seenFightIds.put(fight.getId(), true);
                            fightAdapter.addItem(0, fight);
                            fightAdapter.notifyDataSetChanged();
                            scheduleOpponentPoll(fight);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(int status, String message) {
                        showError(status, message);
                    }

                    @Override
                    public void onFinishRequest() {
                        // The panel is closed and its flag cleared only while a view is attached;
                        // when detached, the flag keeps its value.
                        if (FightListFragment2.this.view != null) {
                            FightListFragment2.this.view.hideProgressBar();
                            FightListFragment2.this.view.hideNewFightPanel();
                            setShowingNewFightPanel(false);
                        }
                    }

                });
            }

            @Override
            public void onAcceptClick(View view) {

            }

            @Override
            public void onDeleteClick(View view) {

            }
        };
    }

    //////////////////////////////////////////////////////////// Fight Related
    public void createFight(int chapterId, RequestCallback cb) {
        // When offline this shows the no-internet message and sends nothing, so cb receives no
        // call at all.
        if (!AppUtils.isNetConnected(context)) {
            if (view != null) view.showNoInternet();
            return;
        }

        FightNewRequest request = new FightNewRequest(getContext(), cb, chapterId);
        request.execute();
    }

    /**
     * Asks the server to delete fight id and removes it from the list on success, unless the
     * fragment has detached in the meantime.
     */
    public void deleteFight(int id) {
        if (!AppUtils.isNetConnected(context)) {
            if (view != null) view.showNoInternet();
            return;
        }

        FightDeleteRequest request = new FightDeleteRequest(context
                , new RequestCallback() {

            @Override
            public void onStartRequest() {
                if (FightListFragment2.this.view != null) FightListFragment2.this.view.showProgressBar(false);
            }

            @Override
            public void onSuccessResponse(Object response) {
                if (context != null) {
                    fightAdapter.removeItemById(id);
                }
            }

            @Override
            public void onErrorResponse(int status, String message) {
                showError(status, message);
            }

            @Override
            public void onFinishRequest() {
                if (view != null) view.hideProgressBar();
            }

        }, id);

        request.execute();
    }

    //////////////////////////////////////////////////////////// Chapter List
    public void downloadChapterList(int subID, RequestCallback cb) {

        // Created here if onAttach has not already created it.
        if (chapterStore == null) chapterStore = new ChapterDao(context);
        // Fills the chapter list at once from the local store, dropping type 1, then asks the
        // server; the subject click callback's success handler clears the adapter and refills it
        // from the server.
        ArrayList<ChapterItem> items = chapterStore.getChapterList(subID);
        chapterAdapter.clear();
        for (ChapterItem item : items) {
            if (item.getChapterType() != 1) chapterAdapter.addItem(item.toChapter());
        }

        ChapterListRequest request = new ChapterListRequest(getContext(), cb, subID);
        request.execute();
    }

    //////////////////////////////////////////////////////////// Subject List
    public void downloadSubjectList(RequestCallback callback) {
        SubjectListRequest req = new SubjectListRequest(getContext(), callback);
        req.execute();
    }

    //////////////////////////////////////////////////////////// Getter
    public FightAdapter getFightListAdapter() { return fightAdapter; }
    public boolean isShowingNewFightPanel() { return showingNewFightPanel; }
    public boolean isCreateFightOnStart() { return createFightOnStart; }

    //////////////////////////////////////////////////////////// Setter
    public void setShowingNewFightPanel(boolean showingNewFightPanel) {
        this.showingNewFightPanel = showingNewFightPanel;
    }
    public void setCreateFightOnStart(boolean createFightOnStart) {
        this.createFightOnStart = createFightOnStart;
    }

    //////////////////////////////////////////////////////////// initialize / dispose
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        appContext = context.getApplicationContext();
        // The host activity must implement SubjectListView, or this cast throws
        // ClassCastException.
        view = (SubjectListView) context;
        // The adapters outlive host recreation because the instance is retained, so they are
        // pointed at the new host.
        if (fightAdapter != null) fightAdapter.setContext(context);
        if (subjectAdapter != null) subjectAdapter.setContext(context);
        if (subjectStore == null) subjectStore = new SubjectDao(context);
        if (chapterStore == null) chapterStore = new ChapterDao(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained: onCreate runs once per instance, so the adapters, pager, seenFightIds and
        // handler loop outlive host recreation.
        setRetainInstance(true);

        handler = new Handler();
        // Prunes dead fights first after 10 s, then every 20 s. If it runs while no view is
        // attached, it returns without reposting and nothing restarts it.
        Runnable waitingRunnable = new Runnable() {

            @Override
            public void run() {
                if (view == null) return;
                removeDeadFights();
                handler.postDelayed(this, 20000);
            }

        };
        handler.postDelayed(waitingRunnable, 10000);

        fightAdapter = new FightAdapter(getContext());
        seenFightIds = new HashMap<>();
        setShowingNewFightPanel(false);
        // The pager reports to this fragment, and the first page is requested further down.
        pager = new FightListRequest(context, this);
        subjectAdapter = new SubjectAdapter(getContext(), createChapterListener());

        int userClass = UserPrefs.getUserClass(context);
        int userGroup = UserPrefs.getUserGroup(context);

        // Uses the subjectStore that onAttach created, since onAttach runs before onCreate. Only
        // type 0 subjects from the local store are shown, and onFightCreateClick asks the server
        // only when this leaves the adapter empty.
        ArrayList<SubjectItem> subjectItems = subjectStore.getSubjectList(userClass, userGroup);
        for(SubjectItem item: subjectItems) {
            if (item.getType() == 0) subjectAdapter.addItem(item.toSubject());
        }

        chapterAdapter = new ChapterAdapter(getContext(), createFightListener());

        // The first page is requested only when online, but the view is bound to the fight adapter
        // either way.
        if (AppUtils.isNetConnected(context)) getFirstPage();
        initializeView();

        // Runs after initializeView so the panel opens with the fight list already bound; the flag
        // is cleared so this happens once.
        if (isCreateFightOnStart()) {
            onFightCreateClick();
            setCreateFightOnStart(false);
        }
    }

    public void initializeView() {
        if (view != null) view.setFightAdapter(fightAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these makes callbacks and the handler loop stop touching the host after detach.
        context = null;
        view =  null;
    }

    //////////////////////////////////////////////////////////// Pager
    public void getFirstPage() {
        pager.getFirstPage();
    }

    public void getNextPage() {
        pager.getNextPage();
    }

    //////////////////////////////////////////////////////////// Request Callback
    @Override
    public void onStartRequest() {
        if (view != null) view.showProgressBar(true);
    }

    @Override
    public void onSuccessResponse(Object response) {
        Logger.d("palatok", "fight list get successful: " + response.toString());
        JSONObject result = (JSONObject) response;
        try {
            JSONArray arr = result.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                try {
                    Fight fight = new Fight(arr.getJSONObject(i));

                    // A parse error skips only that fight. A fight whose ID is already in
                    // seenFightIds is skipped, so overlapping pages add no duplicates.
                    if (!seenFightIds.containsKey(fight.getId())) {
                        fightAdapter.addItem(fight);
                        seenFightIds.put(fight.getId(), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The page counter advances whenever the server returned at least one item, even if
            // every item was a duplicate.
            if (arr.length() > 0) {
                pager.increaseCurrentPage();
                fightAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(int status, String message) {
        Logger.d(TAG, "api error: status=" + status + ", message=" + message);
        showError(status, message);
    }

    @Override
    public void onFinishRequest() {
        if (view != null) {
            // Ends both the swipe refresh indicator and the progress bar.
            view.stopSwipyProgress();
            view.hideProgressBar();
        }
    }

    //////////////////////////////////////////////////////////// On Click
    public void onFightCreateClick() {
        // Works as a toggle: a second click closes an open panel without any network check.
        if (isShowingNewFightPanel()) {
            if (view != null) view.hideNewFightPanel();
            setShowingNewFightPanel(false);
            return;
        }

        if (!AppUtils.isNetConnected(context)) {
            if (view != null) view.showNoInternet();
            return;
        }

        // The panel opens only when online and is bound to subjectAdapter at once, showing any
        // subjects loaded locally.
        view.showNewFightPanel();
        setShowingNewFightPanel(true);
        view.setSubjectAdapter(subjectAdapter);

        // The server is asked for subjects only when the local store gave none.
        if (subjectAdapter.getItemCount() == 0) {
            downloadSubjectList(new RequestCallback() {

                @Override
                public void onStartRequest() {
                    if (view != null) view.showProgressBar(false);
                }

                @Override
                public void onSuccessResponse(Object response) {
                    JSONObject result = (JSONObject) response;
                    try {
                        JSONArray arr = result.getJSONArray("data");
                        int length = arr.length();
                        // The adapter is cleared only when the server returned items, so an empty
                        // response leaves the list as it was.
                        if (length > 0) subjectAdapter.clear();

                        for (int i = 0; i < length; i++) {
                            JSONObject object = arr.getJSONObject(i);
                            // Only type 0 subjects are kept. A missing or non-integer type throws
                            // to the outer catch, which ends the loop and skips
                            // notifyDataSetChanged, because the inner catch covers only Subject
                            // parsing.
                            if (object.getInt("type") == 0) {
                                try {
                                    subjectAdapter.addItem(new Subject(object));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        subjectAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(int status, String message) {
                    showError(status, message);
                }

                @Override
                public void onFinishRequest() {
                    if (view != null) view.hideProgressBar();
                }
            });
        }
    }

}
