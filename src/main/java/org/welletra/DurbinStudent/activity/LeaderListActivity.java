/*
 * Shows a paged list of leaders whose loading is handled by a UserListFragment, found or added
 * under the "leader_list" tag. The activity supplies the list, the refresh layout and the progress
 * bar. It implements RankListView to take the fragment's adapter and to show progress, messages
 * and the end of a refresh. Pulling up from the bottom asks the fragment for the next page, while
 * row clicks and the other click callbacks do nothing here.
 */
package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Toast;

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
import org.welletra.DurbinStudent.adapter.LeaderAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.listener.RankListView;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.fragment.UserListFragment;

public class LeaderListActivity extends BaseActivity implements ViewClickListener, RankListView<LeaderAdapter> {

    CircularProgressView progressBar;
    SwipyRefreshLayout swipeLayout;
    RecyclerView rankList;

    private UserListFragment leaderListFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank_list;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Leaders");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressBar = findViewById(R.id.progress_bar);
        swipeLayout = findViewById(R.id.swipe_layout);
        rankList = findViewById(R.id.rank_list);

        rankList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rankList.setItemAnimator(new DefaultItemAnimator());

        swipeLayout.setOnRefreshListener((direction) -> onSwipeRefresh(direction));

        FragmentManager fm = getSupportFragmentManager();
        leaderListFragment = (UserListFragment) fm.findFragmentByTag("leader_list");

        if (leaderListFragment == null) {
            leaderListFragment = new UserListFragment();
            // No container id is given, so the fragment holds no view. The tag is what lets
            // findFragmentByTag return it after the activity is recreated.
            fm.beginTransaction().add(leaderListFragment, "leader_list").commit();
        } else {
            // Only a fragment found under the tag gets initializeView.
            leaderListFragment.initializeView();
        }
    }

    private void onSwipeRefresh(final SwipyRefreshLayoutDirection direction) {
        // Pulls from the top trigger nothing.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            leaderListFragment.getNextPage();
        }
    }

    @Override
    public void onAcceptClick(View view) {

    }

    @Override
    public void onDeleteClick(View view) {

    }

    /**
     * Item clicks do nothing on this screen.
     */
    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestStart() {
        // The central progress bar only shows while the list is still empty; later page loads show
        // only the swipe indicator.
        if (leaderListFragment.getAdapter().getItemCount() == 0 && progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRankListAdapter(LeaderAdapter adapter) {
        // Skipped if the list view has not been found yet.
        if (rankList != null)
            rankList.setAdapter(adapter);
    }

    @Override
    public void showCongratsDialog(int level, int rank) {

    }

    @Override
    public void hideRefreshBar() {
        // Clears the swipe spinner only if it is running, then hides the bar with INVISIBLE so it
        // keeps its space.
        if (swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getClass() is used, so a subclass would report under its own name.
        AppUtils.trackPage((DurbinApplication)getApplication(), getClass().getSimpleName());
    }
}
