/*
 * Shows the tutorial videos of the topic passed in the launching intent: cached rows from the
 * local store appear first, then the server list is merged in and saved back. A floating menu
 * offers download, share, receive and bookmark actions. Downloading is a chain: startDownloadCheck
 * asks for each file's size, the last size reply hands the accepted files to downloadVideos, and
 * downloadVideos gets storage permission, asks the user to confirm, then queues each file with the
 * system DownloadManager. When permission is still pending, the chosen files are kept and replayed
 * from onRequestPermissionsResult. Share and receive open transfer screens with the whole list as
 * JSON, and only for a logged-in user whose class is unlocked.
 */
package org.welletra.DurbinStudent.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.VideoAdapter;
import org.welletra.DurbinStudent.database.TutVideoStore;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.Notifier;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.listener.RetryListener;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.PermissionHelper;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.network.FileSizeFetcher;
import org.welletra.DurbinStudent.forum.JsonHelper;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.model.VideoItem;
import org.json.JSONException;
import org.json.JSONObject;

public class TutVideoListActivity extends BaseActivity {

    private final static String TAG = TutVideoListActivity.class.getSimpleName();

    /**
     * Read from the serializable "topic" extra by either getPageTitle or onCreate, whichever runs
     * first; both check for null, so the extra is read once.
     */
    private TutTopic topic;
    private TutVideoStore database;
    private AVLoadingIndicatorView loadingIndicator;
    private CoordinatorLayout coordinatorLayout;
    private TextView noItemText;
    private VideoAdapter adapter;
    private FloatingActionMenu videoMenu;
    private FloatingActionButton bookmarkButton;

    /**
     * Size-checked files held while the storage permission request (code 101) is open, so the
     * download can resume once permission is granted.
     */
    private ArrayList<Pair<VideoItem, Integer>> pendingDownloads = null;

    private boolean loggedIn = false;

    /**
     * Starts locked until onCreate reads the class lock from UserPrefs; while true, the share and
     * receive actions only show the unlock message.
     */
    private boolean locked = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tut_video_list;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        // Resolves the topic lazily because the title can be asked for before onCreate assigns it;
        // without the extra the title is empty.
        if(topic==null){
            Intent caller = getIntent();

            if(!caller.hasExtra("topic"))return new SpannableString("");

            topic = (TutTopic) caller.getSerializableExtra("topic");
        }
        return new SpannableString(topic.getName(isBengali));
    }

    @Override
    protected boolean isGuestAllowed() {
        return true;
    }

    /**
     * Closes the menu, sends a guest to login, then starts the given activity with every adapter
     * item serialised by JsonHelper under "tut_video_list". The share button passes false for
     * pass2server and the receive button passes true.
     */
    private void openTransferScreen(final FloatingActionMenu videoMenu, final Class<? extends BaseActivity> activityClass, final boolean pass2server) {
        videoMenu.close(true);

        if(requireLogin(this))return;

        if(!locked){
            final Intent intent = new Intent(this, activityClass);
            intent.putExtra("tut_video_list", JsonHelper.getJsonArrayStr(adapter.getAllItems(), pass2server));
            startActivity(intent);
            return;
        }

        showUnlockMessage();

    }

    /**
     * Shows the server's "msg" field; if the body is not JSON or has no "msg" key (getString
     * throws), a generic retry text is shown instead.
     */
    private void showServerMessage(final String body){
        String errMsg = null;

        try {
            JSONObject joBody = new JSONObject(body);
            errMsg = joBody.getString("msg");
        } catch (JSONException je) {
            je.printStackTrace();

            errMsg = "Error! Try again later please ...";
        }

        UiUtils.showWarningSnackBar(coordinatorLayout, errMsg);
    }

    /**
     * Number of size replies still outstanding. startDownloadCheck sets it before sending any
     * request, so it can only reach zero after the last reply.
     */
    private int pendingSizeChecks;

    /**
     * The permission check comes first: until storage permission is granted, a copy of the pairs
     * is parked in pendingDownloads and nothing else happens.
     */
    private void downloadVideos(final ArrayList<Pair<VideoItem, Integer>> pairs){
        if(!PermissionHelper.requestSinglePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                101, "Please grant permission to store the downloaded file(s).")){
            pendingDownloads = new ArrayList<>(pairs);
            return;
        }

        if(pairs==null || pairs.size()<1){
            UiUtils.showToastShort(this, "No downloadable file found");

            return;
        }

        // The dialog text is built as separate segments (intro, topic name, file lines, total) and
        // passed as an array to AppUtils.getAlteredBoldStr.
        final ArrayList<String> lineList = new ArrayList<>();
        lineList.add("The following video files of the chapter");
        lineList.add(topic.getName(isBengali));
        lineList.add("can be downloaded:\n\n");

        final StringBuilder lines = new StringBuilder();

        // A long total, although each size is an int; for example, files of 10 MiB and 20 MiB give
        // a total line of 30 MiB.
        long size = 0L;

        for(final Pair<VideoItem, Integer> pair : pairs){
            final int fileSize = pair.second;

            lines.append("\t\t* ").append(pair.first.getTitle(isBengali)).append(" : ")
                    .append(AppUtils.getFormattedSize(fileSize)).append("\n");

            size += fileSize;
        }

        lineList.add(lines.toString());
        lineList.add("\nAre you sure to download (");
        lineList.add(AppUtils.getFormattedSize(size));
        lineList.add("in total ) ?");

        final String[] message = new String[lineList.size()];

        int i=0;

        for(final String line : lineList){
            message[i++] = line;
        }

        // Downloads are queued only if the user confirms. Each file is posted to a new Handler
        // with the same 150 ms delay, so the posts are not spaced apart from each other.
        UiUtils.showDialog(this, R.drawable.emo_smile_excited, AppUtils.getAlteredBoldStr(message, false), new Notifier() {
            @Override
            public void onNotify() {
                for(final Pair<VideoItem, Integer> pair : pairs){
                    final VideoItem video = pair.first;

                    final String fileUrl = video.getFileUrl();
                    final String title = video.getTitle(isBengali);
                    final int fileSize = pair.second;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The file keeps the last URL segment as its name, so ".../a/clip.mp4"
                            // becomes "clip.mp4". It goes under the base directory's name plus the
                            // cache subpath.
                            AppUtils.queueDownload((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE), fileUrl, getString(R.string.app_name) + " Video : " + title,
                                    "Downloading video file (" + AppUtils.getFormattedSize(fileSize) + ") ...", AppConstants.baseDir.getName() + File.separator + AppConstants.cacheSubPath, fileUrl.substring(fileUrl.lastIndexOf("/")+1));
                        }
                    }, 150);
                }
            }
        }, null);
    }

    /**
     * Returns true after a toast and a jump to AccessActivity when no user is logged in; every
     * caller returns at once on true.
     */
    private static boolean requireLogin(final Context context){
        if(UserPrefs.isLoggedIn(context))return false;
        UiUtils.showToastLong(context, "Please log-in to continue.");
        context.startActivity(new Intent(context, AccessActivity.class));
        return true;
    }

    /**
     * Offline, a no-internet dialog is shown whose retry calls this method again, repeating the
     * login and connectivity checks.
     */
    private void startDownloadCheck(){
        if(requireLogin(this))return;

        if(!AppUtils.isNetConnected(this)){
            UiUtils.showNoInternetDialog(this, new RetryListener() {
                @Override
                public void retry() {
                    startDownloadCheck();
                }
            });

            return;
        }

        loadingIndicator.setVisibility(View.VISIBLE);

        final ArrayList<Pair<VideoItem, Integer>> results = new ArrayList<>();

        final  ArrayList<VideoItem> items = adapter.getAllItems();

        // only items with a usable URL get a size callback
        pendingSizeChecks = 0;
        // This must use the exact complement of the skip test in the next loop; otherwise the
        // counter would never reach zero, or would reach it early.
        for(final VideoItem v : items){
            final String url = v.getFileUrl();
            if(url!=null && url.length()>1) pendingSizeChecks++;
        }

        boolean anyVideo = false;

        for(final VideoItem v : items){
            Logger.i(TAG, "Video=" + v.toString());

            final String fileUrl = v.getFileUrl();
            if(fileUrl==null || fileUrl.length()<=1) continue;

            anyVideo = true;

            Logger.d(TAG, "Querying size from the URL: " + fileUrl);

            FileSizeFetcher.getFileSize(fileUrl, new Callback<Integer>() {
                @Override
                public void callback(Integer ack) {
                    Logger.e(TAG, "File-size ack: " + ack);
                    // Keeps sizes from 100 bytes up to 53,477,375 bytes (51 MiB minus one). A null
                    // reply or a 60 MiB file is dropped, but it still counts down.
                    if(ack!=null && ack> 99 && ack<51*1024*1024) results.add(Pair.create(v, ack));
                    // The last reply triggers downloadVideos even if every file was rejected; an
                    // empty list then ends in the "No downloadable file found" toast.
                    if(--pendingSizeChecks<1){
                        downloadVideos(results);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }
            });
        }

        // With no usable URL no request was sent, so no callback will hide the indicator; it is
        // hidden here instead.
        if(anyVideo)return;

        loadingIndicator.setVisibility(View.GONE);
        UiUtils.showToastLong(this, "Neither video is downloadable for this chapter");
    }

    private void showUnlockMessage(){
        UiUtils.showToastLong(this, "Please unlock the class to enable this feature.");
    }

    /**
     * Posts the topic id. Only on ack 1 is the local bookmark flag flipped; the snackbar uses the
     * server's msg or, failing that, a text matching the new state, and the star icon follows the
     * flag.
     */
    private void toggleBookmark(){
        if(requireLogin(this))return;

        final HashMap<String, String> params = new HashMap<>();
        params.put("topic_id", "" + topic.getId());

        ApiClient.postRequest(this, "/topic/bookmark?", params, new ResponseListener() {
            @Override
            public void onResponse(int ack, String body) {
                loadingIndicator.setVisibility(View.GONE);

                if(ack != 1){
                    showServerMessage(body);

                    return;
                }

                topic.setBm(!topic.isBm());

                String msg = null;
                try {
                    final JSONObject joBody = new JSONObject(body);
                    msg = joBody.getString("msg");
                } catch(JSONException je) {
                    je.printStackTrace();
                }
                if(msg==null || msg.length()<1){
                    if(topic.isBm()){
                        msg = "Bookmarked";
                    }else{
                        msg = "Bookmark removed";
                    }
                }
                UiUtils.showSnackMsg(coordinatorLayout, msg);
                bookmarkButton.setImageResource(topic.isBm() ? R.drawable.ic_star_done : R.drawable.ic_star_do);
            }
        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean connected) {
                // The indicator is shown only when a request actually goes out.
                loadingIndicator.setVisibility(connected ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Fetches the topic's videos; the fourth argument says whether the list was empty when the
     * call was made.
     */
    private void loadVideos(){
        ApiClient.getRequest(this, "/tutorial/all?topic_id=" + topic.getId() + "&", new ResponseListener() {
            @Override
            public void onResponse(int ack, String body) {
                loadingIndicator.setVisibility(View.GONE);

                if(ack != 1)return;

                final ArrayList<VideoItem> list = VideoItem.parseVideoList(topic.getId(), body);

                final int pre = adapter.getItemCount();

                // Merges without duplicates; the whole parsed list is then stored so the next
                // visit can show it before the network replies.
                adapter.addUniquely(list);

                database.insertTutVideos(list);

                final int post = adapter.getItemCount();

                final boolean emptyDataset = post < 1;

                noItemText.setVisibility(emptyDataset ? View.VISIBLE : View.GONE);

                // Growth is measured through the adapter, so a reply holding only known videos
                // (say 5 before, 5 after) gives "No more videos!".
                if(post <= pre){
                    UiUtils.showToastShort(TutVideoListActivity.this, "No more videos!");
                }
            }
        }, adapter.getItemCount() == 0, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean connected) {
                loadingIndicator.setVisibility(connected ? View.VISIBLE : View.GONE);
                if(connected){
                    noItemText.setVisibility(View.GONE);
                }else{
                    // Offline, the empty text appears only when there is nothing cached to show.
                    if(adapter.getItemCount()<1){
                        noItemText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, isGuestAllowed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loggedIn = UserPrefs.isLoggedIn(this);

        final Intent caller = getIntent();

        if(topic==null && caller.hasExtra("topic"))topic = (TutTopic) caller.getSerializableExtra("topic");

        // The topic must be set before this line; the lock depends on the topic's class.
        locked = UserPrefs.isClassLocked(this, topic.getUserClass());

        database = new TutVideoStore(this);

        loadingIndicator = findViewById(R.id.pbarLoading);
        loadingIndicator.setVisibility(View.GONE);

        coordinatorLayout = findViewById(R.id.colTutVideoList);

        noItemText = findViewById(R.id.tvNoItem);
        noItemText.setVisibility(View.GONE);

        videoMenu = findViewById(R.id.famVideoList);
        videoMenu.setClosedOnTouchOutside(true);

        findViewById(R.id.fabDownloadVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoMenu.close(true);
                startDownloadCheck();
            }
        });

        findViewById(R.id.fabShareVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransferScreen(videoMenu, BtSharer.class, false);
            }
        });

        findViewById(R.id.fabReceiveVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransferScreen(videoMenu, BtReceiver.class, true);
            }
        });

        bookmarkButton = findViewById(R.id.fabBmTutTopic);
        bookmarkButton.setImageResource(topic.isBm() ? R.drawable.ic_star_done : R.drawable.ic_star_do);

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoMenu.close(true);

                toggleBookmark();
            }
        });

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        final LinearLayoutManager llm = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(llm);

        adapter = new VideoAdapter(this, new ArrayList<VideoItem>());

        recyclerView.setAdapter(adapter);

        final ArrayList<VideoItem> localVideoList = database.getAllTutVideosLi(topic.getId());
        // Cached videos fill the list at once; loadVideos then merges fresh results into it.
        if(localVideoList.size()>0)adapter.addAll(localVideoList);

        loadVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {

                // Only request 101 is handled. The parked files are replayed only when permission
                // was granted, and downloadVideos checks the permission again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(pendingDownloads==null)break;
                    downloadVideos(pendingDownloads);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.trackPage((DurbinApplication)getApplication(), getClass().getSimpleName());
    }
}
