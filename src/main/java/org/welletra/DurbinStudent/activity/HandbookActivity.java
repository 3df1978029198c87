/*
 * Shows a full-screen walkthrough of six swipeable pages, each an IntroFragment for its position,
 * with a page indicator tied to the pager. A button closes the activity at any point, and its
 * label switches to done on the last page. Every resume reports the screen under a fixed tag.
 */
package org.welletra.DurbinStudent.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.fragments.IntroFragment;

public class HandbookActivity extends AppCompatActivity {

    private static final String logTag = "HandbookActivity";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Adds nothing beyond the default handling.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_handbook);

        ViewPager pager = findViewById(R.id.vpIntro);
        PagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Pages are numbered 0 to 5. The last-page check in onPageSelected relies on this
                // count.
                return 6;
            }

            @Override
            public Fragment getItem(int pos) {
                return IntroFragment.newInstance(pos);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        };

        pager.setAdapter(adapter);

        PageIndicatorView indicator = findViewById(R.id.indicator);
        // The indicator follows the pager's selected page.
        indicator.setViewPager(pager);

        Button skipButton = findViewById(R.id.btnSkipHandbook);
        skipButton.setOnClickListener((v) -> onSkipClick(v));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // the last page shows "done" instead of "skip"
                skipButton.setText(position == 5 ? R.string.done : R.string.skip);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void onSkipClick(View v) {
        // Skip and done both just close the handbook; nothing is recorded about reaching the end.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the fixed tag rather than the class name.
        AppUtils.trackPage((DurbinApplication)getApplication(), logTag);
    }
}
