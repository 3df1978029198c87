/*
 * Lists the user's unlocked tutorial videos in a grid. Cached rows are shown first, each joined
 * with its topic and category from their own tables, and then pages are fetched from the server. A
 * bottom swipe asks for the page after currentPage and a top swipe asks for page 0. Each reply
 * updates currentPage, merges the new videos without duplicates, and stores the videos with their
 * topics and categories so the local read can rebuild them later.
 */
package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.VideoAdapter2;
import org.welletra.DurbinStudent.database.TutCategoryDao;
import org.welletra.DurbinStudent.database.TutTopicDao;
import org.welletra.DurbinStudent.database.TutVideoStore;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.UnlockedVideo;
import org.json.JSONException;
import org.json.JSONObject;

public class TutVideoUnlockedActivity extends BaseActivity {

    private VideoAdapter2 adapter;
    private TextView emptyView;
    private TutVideoStore database;
    private SwipyRefreshLayout refreshLayout;
    private int currentPage;

    /**
     * Fills each cached video's topic by its id and its category by that topic's category id. Any
     * exception while reading or joining throws away the whole list and returns an empty one.
     */
    private ArrayList<UnlockedVideo> loadUnlockedVideos(){
        try{
            final ArrayList<UnlockedVideo> videos = database.getUnlockedVideos();

            final TutCategoryDao categoryDao = new TutCategoryDao(this);
            final TutTopicDao topicDao = new TutTopicDao(this);

            final int count = videos.size();

            for(int i=0; i<count; i++){
                final UnlockedVideo video = videos.get(i);

                video.setTopic(topicDao.getTutTopic(video.getTopicId()));

                video.setCategory(categoryDao.getTutCategory(video.getTopic().getCategoryId()));

                videos.set(i, video);
            }

            return videos;
        }catch(Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void loadPage(final int pageNo){
        ApiClient.getRequest(this, "/tutorial/unlocks?page=" + pageNo, new ResponseListener() {
            @Override
            public void onResponse(int ack, String body) {
                refreshLayout.setRefreshing(false);

                if(ack != 1)return;

                try{

                    final JSONObject joData = new JSONObject(body).getJSONObject("data");

                    // Takes the page number the server reports, so the next bottom swipe asks for
                    // the page after it.
                    currentPage = AppUtils.getIntJ(joData, "current_page", currentPage);

                    final ArrayList<UnlockedVideo> videos = UnlockedVideo.parseUnlockedVideoList(joData.getJSONArray("data"));

                    final int pre = adapter.getItemCount();

                    adapter.addUniquely(videos);

                    final int post = adapter.getItemCount();

                    final int items = adapter.getItemCount();
                    if(items<1){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }

                    // The adapter count did not grow, for example when a page held only videos
                    // already shown.
                    if(post <= pre){
                        UiUtils.showToastShort(TutVideoUnlockedActivity.this, "No more items!");
                    }

                    // persisting retrieved videos
                    if(database==null)database = new TutVideoStore(TutVideoUnlockedActivity.this);
                    database.insertTutUnlockedVideos(videos);
                    // Their topics and categories too, which reading them back needs
                    for (UnlockedVideo video : videos) {
                        new TutTopicDao(TutVideoUnlockedActivity.this).insertTutTopic(video.getTopic());
                        new TutCategoryDao(TutVideoUnlockedActivity.this).insertTutCategory(video.getCategory());
                    }

                }catch(JSONException je){
                    je.printStackTrace();
                }

            }
        }, adapter.getItemCount()==0, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean connected) {
                if(connected)emptyView.setVisibility(View.GONE);
                // The refresh spinner mirrors whether a request actually went out.
                refreshLayout.setRefreshing(connected);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tut_unlocked;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Unlocked Videos");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyView = findViewById(R.id.tvNoItem);

        database = new TutVideoStore(this);

        final ArrayList<UnlockedVideo> localList = loadUnlockedVideos();
        emptyView.setVisibility(localList.isEmpty() ? View.VISIBLE : View.GONE);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // Two columns in portrait, three otherwise.
        final GridLayoutManager llm = new GridLayoutManager(this, AppUtils.isDevicePortrait(getResources()) ? 2 : 3);
        recyclerView.setLayoutManager(llm);

        adapter = new VideoAdapter2(this, localList);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swipeRefreshLayoutOrangeLib);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The direction picks the page: a pull at the bottom asks for currentPage+1 and a
                // pull at the top asks for page 0.
                loadPage(direction == SwipyRefreshLayoutDirection.BOTTOM ? currentPage+1 : 0);
            }
        });

        findViewById(R.id.tvUnlockNotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seeBKashUnlockVideo();
            }
        });

        currentPage = 0;

        // currentPage starts at 0, so the first automatic request asks for page 1.
        loadPage(currentPage+1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.trackPage((DurbinApplication)getApplication(), getClass().getSimpleName());
    }
}
