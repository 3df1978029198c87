/*
 * Shows news in a MaterialViewPager with an "All" page and, for signed-in users, a "Bookmarks"
 * page, each of them a NewsFragment. The cached loggedIn flag sets the pager's page count. It is
 * read in onCreate before the adapter is attached and checked again in onResume, where a change
 * makes the pager rebuild. The header art for each page comes from the newest stored news item and
 * bookmark, read once in onCreate; buildHeader turns them into a HeaderDesign whenever the pager
 * asks. Fragments can also swap the header image through changeHeaderImage.
 */
package org.welletra.DurbinStudent.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;

import java.util.ArrayList;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.NewsStorage;
import org.welletra.DurbinStudent.listener.HeaderImageListener;
import org.welletra.DurbinStudent.fragments.NewsFragment;
import org.welletra.DurbinStudent.model.News;

public class NewsListActivityMatVpLib extends BaseActivity implements HeaderImageListener {

    private MaterialViewPager materialViewPager;
    private boolean loggedIn;
    private FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            // Guests get only the "All" page; signed-in users also get "Bookmarks". The count
            // follows the login state cached in onCreate and refreshed in onResume.
            return loggedIn ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 gets false and page 1 gets true, matching the "All" and "Bookmarks" titles
            // below.
            return NewsFragment.newInstance(position > 0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) return "All";
            return "Bookmarks";
        }
    };

    /**
     * Picks each page's header: page 0 uses the dark primary color and page 1 the accent color,
     * each with the item's image URL. If the item is null or its URL is empty, the bg_mat_profile
     * drawable is used instead. For example, with no bookmarks, page 1 gets the accent color and
     * the default drawable. Any position above 1 gets null.
     */
    private HeaderDesign buildHeader(News recentNews, News recentBookmarkedItem, int pagePosition) {
        String recentNewsImg = recentNews == null ? "" : recentNews.getImgUrl();
        String recentBookmarkImg = recentBookmarkedItem == null ? "" : recentBookmarkedItem.getImgUrl();
        Drawable defaultDrawable = ContextCompat.getDrawable(NewsListActivityMatVpLib.this,
                R.drawable.bg_mat_profile);

        if (pagePosition == 0) {
            return recentNewsImg.length() < 1
                    ? HeaderDesign.fromColorResAndDrawable(R.color.colorPrimaryDark, defaultDrawable)
                    : HeaderDesign.fromColorResAndUrl(R.color.colorPrimaryDark, recentNewsImg);
        } else if (pagePosition == 1) {
            return recentBookmarkImg.length() < 1
                    ? HeaderDesign.fromColorResAndDrawable(R.color.colorAccent, defaultDrawable)
                    : HeaderDesign.fromColorResAndUrl(R.color.colorAccent, recentBookmarkImg);
        }

        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_list_mat_vp_lib;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_title_news));
    }

    @Override
    protected Toolbar getToolBar() {
        // This is the same lazy lookup as in onCreate, so whichever runs first finds the view and
        // the other reuses it.
        if (materialViewPager == null) {
            materialViewPager = findViewById(R.id.materialViewPager);
        }
        return materialViewPager.getToolbar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (materialViewPager == null) {
            materialViewPager = findViewById(R.id.materialViewPager);
        }

        // This must be set before setAdapter, because getCount reads it as soon as the pager is
        // attached.
        loggedIn = UserPrefs.isLoggedIn(this);
        materialViewPager.getViewPager().setAdapter(pagerAdapter);

        NewsStorage newsStorage = new NewsStorage(this);
        ArrayList<News> bookmarkedNewsList = newsStorage.getBookmarkedNewsList();
        ArrayList<News> newsList = newsStorage.getNewsList();

        // The first element of each list is taken as the most recent item; an empty list leaves it
        // null, which buildHeader turns into the default drawable.
        News recentBookmarkedNews = bookmarkedNewsList.size() > 0 ? bookmarkedNewsList.get(0) : null;
        News recentNews = newsList.size() > 0 ? newsList.get(0) : null;

        // The lambda captures the items read above, so the header images stay the same until the
        // activity is created again.
        materialViewPager.setMaterialViewPagerListener(position -> buildHeader(recentNews, recentBookmarkedNews, position));

        // Defining how many views should be loaded at start
        materialViewPager.getViewPager().setOffscreenPageLimit(pagerAdapter.getCount());
        materialViewPager.getPagerTitleStrip().setViewPager(materialViewPager.getViewPager());
        materialViewPager.getPagerTitleStrip().setTextColor(AppUtils.getColor(this, R.color.white));
        setTitle(getPageTitle());
        findViewById(R.id.tvTitleToolbar).setVisibility(View.GONE);
    }

    @Override
    protected boolean isGuestAllowed() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean nowLoggedIn = UserPrefs.isLoggedIn(this);
        // The adapter is refreshed only when the login state changes. For example, a guest who
        // signs in elsewhere and returns moves getCount from 1 to 2, and the Bookmarks page
        // appears.
        if (nowLoggedIn != loggedIn) {
            loggedIn = nowLoggedIn;
            pagerAdapter.notifyDataSetChanged();
        }
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }

    @Override
    public boolean changeHeaderImage(String colorUrl) {
        // Returns false and leaves the header as it is when the pager has not been found yet, the
        // value is null, or it does not start with "http". Otherwise the image is loaded with a
        // 1000 ms fade and true is returned.
        if (materialViewPager != null && colorUrl != null && colorUrl.startsWith("http")) {
            materialViewPager.setImageUrl(colorUrl, 1000);
            return true;
        }
        return false;
    }
}
