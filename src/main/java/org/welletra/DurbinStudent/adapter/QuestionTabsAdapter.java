/*
 * Supplies the question screen's pager tabs: my-class questions, juniors' questions, bookmarked
 * questions and activities, each with a title and icon for a custom tab view. When alternateTabs
 * is set, the juniors page is dropped. getCount then returns 3, and positions above 0 shift up by
 * one before the title and icon arrays are indexed. getItem follows the same mapping with explicit
 * branches, so the arrays and the branches must change together.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.fragments.FollowedPostsFragment;
import org.welletra.DurbinStudent.fragments.JuniorPostsFragment;
import org.welletra.DurbinStudent.fragments.MyClassPostsFragment;
import org.welletra.DurbinStudent.fragments.MyStatsFragment;

public class QuestionTabsAdapter extends FragmentStatePagerAdapter {

    private Activity activity;
    private boolean alternateTabs;

    /**
     * Parallel arrays laid out for the four-tab order; positions from the three-tab order are
     * mapped onto them first.
     */
    private static final int[] titleIds = {R.string.my_class_questions, R.string.juniors_questions,
             R.string.bookmarked_questions, R.string.my_activities};
    private static final int[] iconIds = {R.drawable.ic_sn_my_q, R.drawable.ic_sn_junior_q,
             R.drawable.ic_star_white_24dp, R.drawable.ic_sn_my_act};

    public QuestionTabsAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        int classNumber = UserPrefs.getUserClass(activity);
        // Class 5 users get no juniors tab, so the later tabs shift by one
        alternateTabs = classNumber == 5;
    }

    private int getTabIcon(int position) {
        // E.g. with alternateTabs, position 1 becomes 2 and takes the star icon; out-of-range
        // positions fall back to the first icon.
        if (alternateTabs && position > 0) {
            position++;
        }
        if (position > -1 && position < iconIds.length) {
            return iconIds[position];
        }
        return R.drawable.ic_sn_my_q;
    }

    @Override
    public int getCount() {
        return alternateTabs ? 3 : 4;
    }

    @Override
    public Fragment getItem(int index) {
        // In the three-tab order, index 1 is the followed posts page and index 2 the stats page;
        // indices outside 0-3 return null.
        if (0 == index) {
            return MyClassPostsFragment.newInstance();
        } else if (1 == index) {
            return alternateTabs ? FollowedPostsFragment.newInstance() :
                    JuniorPostsFragment.newInstance();
        } else if (2 == index) {
            return alternateTabs ? MyStatsFragment.newInstance() :
                    FollowedPostsFragment.newInstance();
        } else if (3 == index) {
            return MyStatsFragment.newInstance();
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same shift as getTabIcon; out-of-range positions defer to the base class title.
        if (alternateTabs && position > 0) {
            position++;
        }
        if (position > -1 && position < titleIds.length) {
            return activity.getString(titleIds[position]);
        }
        return super.getPageTitle(position);
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the caller must attach the returned view to its tab; title
        // and icon both use the shifted position mapping.
        View customTab = LayoutInflater.from(activity).
                inflate(R.layout.sn_custom_tab, null, false);
        TextView textView = customTab.findViewById(R.id.tvSnTab);
        textView.setText(getPageTitle(position));
        ImageView imageView = customTab.findViewById(R.id.ivSnTab);
        imageView.setImageResource(getTabIcon(position));
        return customTab;
    }

}
