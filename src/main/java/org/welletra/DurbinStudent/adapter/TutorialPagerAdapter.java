/*
 * Feeds a two-page pager for one tutorial video, with page 0 built by TutTimelistFragment and page
 * 1 by TutCommentFragment. Both fragments get the same VideoItem.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import org.welletra.DurbinStudent.fragments.TutCommentFragment;
import org.welletra.DurbinStudent.fragments.TutTimelistFragment;
import org.welletra.DurbinStudent.model.VideoItem;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    private VideoItem tutorial;

    public TutorialPagerAdapter(FragmentManager fm, VideoItem tutorial) {
        super(fm);
        this.tutorial = tutorial;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int pos) {
        // Only positions 0 and 1 are valid, matching getCount; any other position returns null.
        if (pos == 0) {
            return TutTimelistFragment.newInstance(tutorial);
        } else if (pos == 1) {
            return TutCommentFragment.newInstance(tutorial);
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 is titled "Comments".
        return position == 0
                ? "Details"
                : "Comments";
    }
}
