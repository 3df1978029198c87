/*
 * Hosts the forum screen: a ViewPager filled by QuestionTabsAdapter, with a TabLayout whose tabs
 * take custom views from that adapter. Activity results are passed on to every fragment in the
 * activity's fragment manager, which lets the tab pages react to requests the activity started.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.QuestionTabsAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;

public class ForumActivity extends BaseActivity {
    private static final String TAG = "ForumActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard from opening by itself when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ViewPager viewPager = findViewById(R.id.vpStudyNet);
        QuestionTabsAdapter adapter = new QuestionTabsAdapter(this,getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabsStudyNet);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after it, as the loop below does.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // After setup the tab count equals the adapter's page count, so getTabAt never returns
            // null inside this range.
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_study_net;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_title_forum));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super forwards results to fragments that started a request. Results of requests the
        // activity itself started (a post opened with 110, the Facebook share) are handed to the
        // tab fragments here.
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.d(TAG, "onActivityResult : requestCode = " + requestCode);
        // Every fragment gets the result, whatever its request code, so each one must check the
        // code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // TAG is also the page name used for tracking.
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }

}
