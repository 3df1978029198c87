/*
 * Shows the ranking list for one contest, taken from the "contest" extra of the launching intent,
 * and hosts a ContestRankFragment that has no view of its own and is kept in the fragment manager
 * under the tag "rank_list". The activity implements the RankListView callbacks: it toggles the
 * spinner and swipe indicator, shows toast messages, attaches the RankAdapter to the RecyclerView
 * and builds a congratulation dialog. A bottom swipe asks the fragment for the next page. The
 * congratulation dialog adds the earned coins to the stored user points and counts them up on
 * screen through a Handler until the continue button dismisses it.
 */
package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.RankAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.TextFormatter;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.RankListView;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.fragment.ContestRankFragment;
import org.welletra.DurbinStudent.model.Contest;
import org.welletra.DurbinStudent.views.RiseNumberTextView;

public class RankListActivity extends BaseActivity implements View.OnClickListener,
        ViewClickListener, RankListView<RankAdapter> {

    CircularProgressView progressBar;
    SwipyRefreshLayout refreshLayout;
    RecyclerView rankList;

    /**
     * Looked up by tag first, so that after the activity is recreated the existing fragment is
     * reused rather than a second one being added.
     */
    private ContestRankFragment rankListFragment;
    private MaterialDialog congratsDialog;
    private Handler handler;
    /**
     * Value currently shown by the coin counter; each tick of the counter runnable advances it by
     * one.
     */
    private int animationStep;
    /**
     * Stop value for the counter, copied from the coins passed to showCongratsDialog.
     */
    private int earnedPoints;
    private RiseNumberTextView tensDigit;
    private RiseNumberTextView unitsDigit;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank_list;
    }

    @Override
    protected SpannableString getPageTitle() {
        // The intent must carry a "contest" parcelable; getName() is called on it without a null
        // check.
        Contest savedContest = getIntent().getParcelableExtra("contest");
        return new SpannableString(savedContest.getName());
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progress_bar);
        refreshLayout = findViewById(R.id.swipe_layout);
        rankList = findViewById(R.id.rank_list);
        animationStep = 0;
        handler = new Handler();
        rankList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rankList.setItemAnimator(new DefaultItemAnimator());

        // The lambda forwards to onSwipeDirection, which ignores every direction except BOTTOM.
        refreshLayout.setOnRefreshListener(direction -> onSwipeDirection(direction));
        FragmentManager fm = getSupportFragmentManager();
        rankListFragment = (ContestRankFragment) fm.findFragmentByTag("rank_list");

        if (rankListFragment == null) {
            rankListFragment = new ContestRankFragment();
            // A new fragment only gets its contest here; a fragment reused after recreation is
            // just asked to rebuild its view.
            rankListFragment.setContest((Contest) getIntent().getParcelableExtra("contest"));
            fm.beginTransaction().add(rankListFragment, "rank_list").commit();
        } else {
            rankListFragment.initializeView();
        }
    }

    @Override
    public void onRequestStart() {
        // The full-screen spinner is only for the first load; once the adapter holds items,
        // further page loads rely on the swipe indicator.
        if (rankListFragment.getAdapter().getItemCount() == 0) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onSwipeDirection(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            rankListFragment.getNextPage();
        }
    }

    @Override
    public void hideRefreshBar() {
        // Clears the swipe indicator from a bottom swipe, then hides the spinner from
        // onRequestStart, so one call ends either kind of loading display.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }

    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void onDeleteClick(View view) {

    }

    @Override
    public void onAcceptClick(View view) {

    }

    @Override
    public void setRankListAdapter(RankAdapter adapter) {
        if (rankList != null)
            rankList.setAdapter(adapter);
    }

    @Override
    public void showCongratsDialog(int rank, int coins) {
        // cancelable(false) means a back press or an outside tap does not close the dialog; the
        // continue button, handled in onClick, does.
        congratsDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .customView(R.layout.contest_congratulation, true)
                .cancelable(false)
                .build();
        final View congratsView = congratsDialog.getCustomView();

        if (congratsView != null) {
            TextView rankPosition = congratsView.findViewById(R.id.rank_position);
            rankPosition.setText(TextFormatter.toOrdinal(rank));
            tensDigit = congratsView.findViewById(R.id.digit1);
            unitsDigit = congratsView.findViewById(R.id.digit2);

            Button continueButton = congratsView.findViewById(R.id.continue_button);
            if (continueButton != null)
                continueButton.setOnClickListener(this);

            // Ranks 1 to 10 keep the trophy; from rank 101 the congratulation view is hidden as
            // well.
            if (rank > 10)
                congratsView.findViewById(R.id.trophy_image).setVisibility(View.GONE);
            if (rank > 100)
                congratsView.findViewById(R.id.congratulation).setVisibility(View.GONE);

            // With no coins the coin views are hidden and no counter is started below.
            if (coins == 0) {
                congratsView.findViewById(R.id.coin_label).setVisibility(View.GONE);
                congratsView.findViewById(R.id.coin_panel).setVisibility(View.GONE);
            }
        }

        earnedPoints = coins;
        animationStep = 0;
        // The stored points grow by the coins at once, before the dialog or its animation is
        // shown.
        UserPrefs.setUserPoints(this, UserPrefs.getUserPoints(this) + coins, false);
        congratsDialog.show();
        // Count the earned coins up digit by digit while the dialog is visible
        if (coins > 0)
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Dismissing the dialog stops the chain here, because the runnable is not
                    // posted again.
                    if (!congratsDialog.isShowing())
                        return;
                    // Each tick splits the step into two digits: step 12 shows "1" and "2". For
                    // 125 coins the tens view ends up showing "12".
                    if (tensDigit != null)
                        tensDigit.setText(String.valueOf(animationStep / 10));
                    if (unitsDigit != null)
                        unitsDigit.setText(String.valueOf(animationStep % 10));
                    animationStep += 1;
                    // For coins = 3 the views show 0, 1, 2 and 3, one every 80 ms; after 3 the
                    // step becomes 4, which is above 3, so the counter stops on the earned value.
                    if (animationStep > earnedPoints)
                        return;
                    handler.postDelayed(this, 80);
                }

            }, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:
                // dismiss() makes isShowing() false, which stops the coin counter.
                congratsDialog.dismiss();
        }
    }
}
