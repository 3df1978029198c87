/*
 * Supplies a two-page pager holding a question page and a result page, each backed by a fragment.
 * The exam fragment gets the three ids given to the constructor. instantiateItem records whichever
 * fragment instance the pager actually attaches, so the getters return the live pages even after
 * the fragment manager has restored them.
 */
package org.welletra.DurbinStudent.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.welletra.DurbinStudent.fragments.McqExamFragment;
import org.welletra.DurbinStudent.fragments.McqResultFragment;

public class McqPagerAdapter extends FragmentPagerAdapter
{
    private static final String TAG = "w";

    private McqExamFragment examFragment;
    private McqResultFragment resultFragment;
    private int firstId, secondId, thirdId;



    public McqPagerAdapter(FragmentManager fm, int firstId, int secondId, int thirdId)
    {
        super(fm);
        this.firstId = firstId;
        this.secondId = secondId;
        this.thirdId = thirdId;
        this.examFragment = McqExamFragment.newInstance(firstId, secondId, thirdId);
        this.resultFragment = McqResultFragment.newInstance();
    }


    public McqExamFragment getMcqExamFragment()
    {
        // Rebuilt from the stored ids only when the field is null.
        if (examFragment == null)
        {
            examFragment = McqExamFragment.newInstance(firstId, secondId, thirdId);
        }
        return examFragment;
    }


    public McqResultFragment getMcqResultFragment()
    {
        if (resultFragment == null)
        {
            resultFragment = McqResultFragment.newInstance();
        }
        return resultFragment;
    }


    @Override
    public Fragment getItem(final int pos)
    {
        switch (pos)
        {
            case 0:
                return getMcqExamFragment();
            case 1:
                return getMcqResultFragment();
        }

        return null;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int pos)
    {
        // FragmentPagerAdapter reuses a fragment it already holds under this position's tag and
        // calls getItem only otherwise, so the cached field is overwritten with that attached
        // instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, pos);
        if (pos == 0)
        {
            examFragment = (McqExamFragment) fragment;
        }
        else if (pos == 1)
        {
            resultFragment = (McqResultFragment) fragment;
        }
        return fragment;
    }


    @Override
    public int getCount() {
        // Fixed at two pages; getItem returns null for any other position.
        return 2;
    }


    @Override
    public CharSequence getPageTitle(int pos) {
        switch (pos)
        {
            case 0:
                return "Question";
            case 1:
                return "Result";
        }

        // Fallback title for any position past the two pages.
        return "Self-Study";
    }
}
