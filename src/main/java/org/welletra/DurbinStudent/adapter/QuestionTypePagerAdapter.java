/*
 * Holds five question-type pages: multiple choice, true/false, fill-in-the-blank with and without
 * clues, and table matching. They are created once in the constructor and returned by position
 * from getItem. Because the adapter keeps these instances, requestUpdate can reach every page
 * directly. Titles come from a fixed array in the same order as getItem's branches.
 */
package org.welletra.DurbinStudent.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.welletra.DurbinStudent.fragments.FillBlanksWithCluesFragment;
import org.welletra.DurbinStudent.fragments.FillBlanksWithoutCluesFragment;
import org.welletra.DurbinStudent.fragments.McqFragment;
import org.welletra.DurbinStudent.fragments.TableMatchingFragment;
import org.welletra.DurbinStudent.fragments.TrueFalseFragment;

public class QuestionTypePagerAdapter extends FragmentStatePagerAdapter {

    private McqFragment mcqFragment;
    private TrueFalseFragment trueFalseFragment;
    private FillBlanksWithCluesFragment withCluesFragment;
    private FillBlanksWithoutCluesFragment withoutCluesFragment;
    private TableMatchingFragment tableMatchingFragment;

    /**
     * Order must match getItem: the title at index i labels the page returned for index i.
     */
    private static final String titles[] = {"MCQ", "True-False", "With Clues",
            "Without Clues", "Table Matching"};

    public QuestionTypePagerAdapter(FragmentManager fm) {
        super(fm);

        mcqFragment = McqFragment.newInstance();
        trueFalseFragment = TrueFalseFragment.newInstance();
        withCluesFragment = FillBlanksWithCluesFragment.newInstance();
        withoutCluesFragment = FillBlanksWithoutCluesFragment.newInstance();
        tableMatchingFragment = TableMatchingFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Fixed at five, matching the five fragments and the five titles.
        return 5;
    }

    @Override
    public Fragment getItem(int index) {
        if (0 == index) {
            return mcqFragment;
        } else if (1 == index) {
            return trueFalseFragment;
        } else if (2 == index) {
            return withCluesFragment;
        } else if (3 == index) {
            return withoutCluesFragment;
        } else if (4 == index) {
            return tableMatchingFragment;
        }

        // Positions outside 0-4 give null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position > -1 && position < titles.length) {
            return titles[position];
        }
        return super.getPageTitle(position);
    }

    /**
     * Asks all five pages to update in turn; only the table-matching page's return value is passed
     * back, and the others' results go unused.
     */
    public float requestUpdate() {
        mcqFragment.requestUpdate();
        trueFalseFragment.requestUpdate();
        withCluesFragment.requestUpdate();
        withoutCluesFragment.requestUpdate();
        return tableMatchingFragment.requestUpdate();
    }

}
