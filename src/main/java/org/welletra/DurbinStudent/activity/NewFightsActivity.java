/*
 * Hosts a fight-list screen whose data and paging are handled by a FightListFragment2 that has no
 * view container, stored under the tag "fight_list". The activity owns the views and forwards
 * swipes, the add button, and accept and delete clicks to that fragment. The fragment calls back
 * through the SubjectListView methods to hand in adapters for both lists, to toggle the progress
 * bar, swipe indicator and new-fight panel, and to report a missing connection. fightFragment is
 * assigned in onCreate, and every handler below dereferences it.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.Techniques;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.ChapterAdapter;
import org.welletra.DurbinStudent.adapter.FightAdapter;
import org.welletra.DurbinStudent.adapter.SubjectAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.fragment.FightListFragment2;
import org.welletra.DurbinStudent.listener.SubjectListView;
import org.welletra.DurbinStudent.listener.ViewClickListener;

public class NewFightsActivity extends BaseActivity implements View.OnClickListener, ViewClickListener,
        SubjectListView {
    /**
     * Shows either chapters or subjects, depending on which adapter the fragment passed in last;
     * fights go to fightList.
     */
    RecyclerView itemList;
    RecyclerView fightList;
    RelativeLayout newFightPanel;
    FloatingActionButton newFightButton;
    SwipyRefreshLayout swipeLayout;
    CircularProgressView progressBar;
    /**
     * Added through the fragment manager with a tag and no container, so it is found again by that
     * tag when the activity is recreated.
     */
    private FightListFragment2 fightFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fight_list;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("New Fight");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * The fight id comes from the clicked view's tag, so the adapter must have stored an Integer
     * there; only the view is consulted.
     */
    private void confirmDeleteFight(View v, MaterialDialog dialog, DialogAction which) {
        Integer fightId = (Integer) v.getTag();
        fightFragment.deleteFight(fightId);
    }

    private void onSwipeRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling from the bottom loads the next page; any other direction reloads from the first
        // page.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            fightFragment.getNextPage();
        } else {
            fightFragment.getFirstPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fightList = findViewById(R.id.new_fight_list);
        itemList = findViewById(R.id.item_list);
        newFightPanel = findViewById(R.id.new_fight_panel);
        newFightButton = findViewById(R.id.new_fight_btn);
        swipeLayout = findViewById(R.id.swipe_layout);
        progressBar= findViewById(R.id.progress_bar);

        newFightPanel.setVisibility(View.GONE);

        newFightButton.setOnClickListener(this);

        itemList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        itemList.setItemAnimator(new DefaultItemAnimator());

        fightList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        fightList.setItemAnimator(new DefaultItemAnimator());

        swipeLayout.setOnRefreshListener(this::onSwipeRefresh);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the manager restores the fragment under the same tag, so it is looked
        // up first rather than adding a second instance.
        fightFragment = (FightListFragment2) fm.findFragmentByTag("fight_list");

        if (fightFragment == null) {
            fightFragment = new FightListFragment2();
            // The "create" extra, false when absent, is applied only when a new fragment is made.
            fightFragment.setCreateFightOnStart(getIntent().getBooleanExtra("create", false));
            fm.beginTransaction().add(fightFragment, "fight_list").commit();
        } else {
            // A restored fragment is not added again; it gets initializeView instead.
            fightFragment.initializeView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) this.getApplication(), getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.new_fight_btn:
                // Creation starts only when Google Play services are available; otherwise the
                // click does nothing.
                if (AppUtils.isGooglePlayServiceAvailable(this))
                    fightFragment.onFightCreateClick();
                break;
        }
    }

    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void onAcceptClick(View view) {
        // The tag holds the fight id, which is resolved through the fight adapter; the resulting
        // object goes out as the "fight" extra, with "type" set to true.
        int itemId = (int) view.getTag();

        if (AppUtils.isGooglePlayServiceAvailable(this)) {
            Intent intent = new Intent(this, FightReadyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", true);
            intent.putExtra("fight", fightFragment.getFightListAdapter().getItemById(itemId));
            startActivity(intent);
        }
    }

    @Override
    public void onDeleteClick(View view) {
        // Deletion runs only from the positive button, which passes the clicked view on so
        // confirmDeleteFight can read its tag.
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("Are You Sure?")
                .content("Your fight will be deleted.")
                .positiveText("Ok")
                .negativeText("Cancel")
                .onPositive((dialog, which) -> confirmDeleteFight(view, dialog, which))
                .show();
    }

    @Override
    public void showNewFightPanel() {
        // Slides the panel in over 700 ms and swaps the button icon to a back arrow, so the same
        // button now reads as closing the panel.
        YoYo
                .with(Techniques.SlideInRight)
                .duration(700)
                .playOn(newFightPanel);

        newFightButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        newFightPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNewFightPanel() {
        // Only the slide-out animation and the button icon change here; the add icon comes back.
        YoYo
                .with(Techniques.SlideOutRight)
                .duration(700)
                .playOn(newFightPanel);
        newFightButton.setImageResource(R.drawable.ic_add_white_24dp);
    }

    @Override
    public void showProgressBar(boolean flag) {
        if (progressBar != null) {

            if (flag) {
                // When showing, the spinner appears only while the fight list is still empty, so a
                // page load over listed fights does not cover them.
                if (fightFragment.getFightListAdapter().getItemCount() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setChapterAdapter(ChapterAdapter adapter) {
        // Chapters and subjects share itemList, so setting one adapter replaces the other.
        itemList.setAdapter(adapter);
    }

    @Override
    public void setSubjectAdapter(SubjectAdapter adapter) {
        itemList.setAdapter(adapter);
    }

    @Override
    public void setFightAdapter(FightAdapter adapter) {
        fightList.setAdapter(adapter);
    }

    @Override
    public void showNoInternet() {
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("Error")
                .content("Please connect to internet")
                .positiveText("OK")
                .build()
                .show();
    }

    @Override
    public void stopSwipyProgress() {
        // The refresh indicator is reset only while a refresh is in progress.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void hideProgressBar() {
        if (progressBar != null) {
            // INVISIBLE hides the spinner but keeps its space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
