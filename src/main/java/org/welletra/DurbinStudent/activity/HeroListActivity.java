/*
 * Hosts a paged leaderboard of heroes whose loading is handled by a FightListFragment3 kept in the
 * fragment manager under a tag. The activity supplies the list, the refresh layout and the
 * progress bar. It implements RankListView so it can install the adapter, show or hide progress
 * and show messages. Pulling up from the bottom requests the next page, and tapping a row opens
 * that user's profile.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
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
import org.welletra.DurbinStudent.adapter.HeroAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.listener.RankListView;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.fragment.FightListFragment3;
import org.welletra.DurbinStudent.model.LeaderboardWin;


public class HeroListActivity extends BaseActivity implements ViewClickListener, RankListView<HeroAdapter> {

    CircularProgressView progressBar;
    SwipyRefreshLayout swipeLayout;
    RecyclerView rankList;

    private FightListFragment3 heroListFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_our_heroes;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Our Heroes");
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
        heroListFragment = (FightListFragment3) fm.findFragmentByTag("hero_list");

        // add the list fragment on first creation, reuse the existing one otherwise
        if (heroListFragment == null) {
            heroListFragment = new FightListFragment3();
            // Added with a tag but no container id, so the fragment has no place in the layout.
            // The tag lets a recreated activity find it again.
            fm.beginTransaction().add(heroListFragment, "hero_list").commit();
        } else {
            // initializeView runs only in this reuse branch, never for a freshly added fragment.
            heroListFragment.initializeView();
        }
    }

    private void onSwipeRefresh(SwipyRefreshLayoutDirection direction) {
        // Only pulls from the bottom load more; pulls from the top start no request.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            heroListFragment.getNextPage();
        }
    }

    /**
     * The accept, delete and congrats callbacks are left empty on this screen.
     */
    @Override
    public void onAcceptClick(View view) {

    }

    @Override
    public void onDeleteClick(View view) {

    }

    @Override
    public void onItemClick(View view) {

        // Each row's tag must hold the user id as an Integer, or this cast throws.
        int userId = (int) view.getTag();

        // The lookup goes by user id in the fragment's adapter, not by row position.
        LeaderboardWin win = heroListFragment.getAdapter().getItemById(userId);

        Intent intent = new Intent(this, OtherProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The profile screen receives the row user's minimal user object under "min_user".
        intent.putExtra("min_user", ((LeaderboardWin) win).getUser().getMinUser());

        startActivity(intent);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestStart() {
        // The central progress bar only appears while the list is still empty. Once rows exist,
        // paging shows only the swipe layout's indicator.
        if (heroListFragment.getAdapter().getItemCount() == 0 && progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRankListAdapter(HeroAdapter adapter) {
        if (rankList != null)
            rankList.setAdapter(adapter);
    }

    @Override
    public void showCongratsDialog(int level, int rank) {

    }

    @Override
    public void hideRefreshBar() {

        // Stops the swipe spinner only if it is running. INVISIBLE hides the bar but keeps its
        // layout space.
        if (swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);

        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports under this class's simple name.
        AppUtils.trackPage((DurbinApplication)getApplication(), HeroListActivity.class.getSimpleName());
    }
}
