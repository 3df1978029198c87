/*
 * Lists the user's fight history in a RecyclerView. The adapter and paging belong to a headless
 * FightListFragment added under the tag "fight_history". Through FightListView the activity takes
 * that adapter in setFightAdapter and clears its loading indicators in hideRefreshBar. Through
 * ViewClickListener, tapping a row opens the fight and tapping the accept control opens another
 * user's profile. Pulling up at the bottom of the list asks the fragment for the next page.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.FightHistoryAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.fragment.FightListFragment;
import org.welletra.DurbinStudent.listener.FightListView;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.model.Thumbnail;

public class MyFightsActivity extends BaseActivity implements ViewClickListener, FightListView {

    /**
     * These three views are bound in onCreate and used later by the FightListView callbacks.
     */
    CircularProgressView progressBar;
    SwipyRefreshLayout swipeLayout;
    RecyclerView fightList;

    /**
     * Looked up by tag in onCreate so an instance already held by the fragment manager is used
     * again instead of adding a second one.
     */
    private FightListFragment historyFragment;

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_fights;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("My Fights");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressBar = findViewById(R.id.progress_bar);
        swipeLayout = findViewById(R.id.swipe_layout);
        fightList = findViewById(R.id.fight_history_list);

        fightList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        fightList.setItemAnimator(new DefaultItemAnimator());

        // Every pull direction reaches loadMoreOnBottom, but only a pull at the bottom loads more.
        swipeLayout.setOnRefreshListener(direction -> loadMoreOnBottom(direction));

        FragmentManager fm = getSupportFragmentManager();
        historyFragment = (FightListFragment) fm.findFragmentByTag("fight_history");
        // headless fight history fragment not found, add it
        if (historyFragment == null) {
            historyFragment = new FightListFragment();
            // Added with a tag and no container, so the fragment has no view of its own in this
            // layout.
            fm.beginTransaction().add(historyFragment, "fight_history").commit();
        } else { // existing headless fragment found, so update the UI
            // When the fragment already exists, for example after the activity is recreated,
            // initializeView is called on it instead of adding a new one.
            historyFragment.initializeView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication)getApplication(), getClass().getSimpleName());
    }

    @Override
    public void onItemClick(View view) {
        // The row's tag must be an Integer; it is passed to getItemById and the result goes to
        // FightActivity as the "fight" extra.
        int position = (int)view.getTag();
        Intent intent = new Intent(this, FightActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fight", historyFragment.getAdapter().getItemById(position));
        startActivity(intent);
    }

    @Override
    public void onAcceptClick(View view) {
        // Here the tag must be a Thumbnail, and its minimal user is sent to OtherProfile as
        // "min_user".
        Thumbnail thumbnail = (Thumbnail) view.getTag();
        Intent intent = new Intent(this, OtherProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("min_user", thumbnail.getMinUser());
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(View view) {
    }

    private void loadMoreOnBottom(SwipyRefreshLayoutDirection direction) {
        // Pulls from the top do not load anything.
        if(direction == SwipyRefreshLayoutDirection.BOTTOM)
            historyFragment.getNextPage();
    }

    @Override
    public void setFightAdapter(FightHistoryAdapter adapter) {
        // Checked for null because the list is bound only in onCreate.
        if (fightList != null) {
            fightList.setAdapter(adapter);
        }
    }

    @Override
    public void hideRefreshBar() {
        // The pull indicator is stopped only if it is showing, and the progress bar is set to
        // INVISIBLE, so it keeps its space in the layout.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
    }
}
