/*
 * Shows three swipeable lists, followed posts, bookmarked news and tutorial series, in a ViewPager
 * tied to a TabLayout that takes its tab labels from the adapter's getPageTitle. An optional
 * "frag_no" extra picks the starting tab, and each resume records a page view under the class
 * name.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.fragments.BookmarkListFragment;
import org.welletra.DurbinStudent.fragments.BookmarksFragment;
import org.welletra.DurbinStudent.fragments.FollowedPostsFragment;

public class MyBookmarksActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bookmarks;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("My Bookmarks");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager vpMyBk = findViewById(R.id.vpMyBkms);
        // pagerAdapter is a field set when the instance is constructed, so it already exists here.
        vpMyBk.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabsMyBkms);
        // setupWithViewPager builds the tabs from the pager adapter, so it must come after
        // setAdapter.
        tabs.setupWithViewPager(vpMyBk);
        Intent intent = getIntent();
        if(intent.hasExtra("frag_no")){
            int fragNo = intent.getIntExtra("frag_no", 0);
            // Tab positions follow getItem, so for example frag_no 2 opens the Tutorial Series
            // list.
            vpMyBk.setCurrentItem(fragNo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication)getApplication(), getClass().getSimpleName());
    }

    private FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) return FollowedPostsFragment.newInstance();
            else if (position == 1) return BookmarksFragment.newInstance();
            else if (position == 2) return BookmarkListFragment.newInstance();
            // Not reached for valid positions, because getCount limits the pager to 0, 1 and 2.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0) return "Posts";
            else if(position == 1) return "News";
            // Any position other than 0 or 1 gets this label.
            return "Tutorial Series";
        }
    };
}
