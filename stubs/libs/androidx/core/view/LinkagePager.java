/*
 * Stand-in for crosswall coverflow's LinkagePager, which the code imports as
 * androidx.core.view.LinkagePager (kept in that package for that reason); no registry here serves
 * it. A ViewPager that can be linked to another one: when a page is selected in either, the other
 * moves to the same page.
 */
package androidx.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LinkagePager extends ViewPager {

    private LinkagePager linkedPager;

    public LinkagePager(Context context) {
        this(context, null);
    }

    public LinkagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                followedBy(position);
            }
        });
    }

    /** The pager that follows this one's page selections (linking back is the caller's choice). */
    public void setLinkagePager(LinkagePager pager) {
        linkedPager = pager == this ? null : pager;
    }

    private void followedBy(int position) {
        LinkagePager other = linkedPager;
        if (other == null) {
            return;
        }
        PagerAdapter adapter = other.getAdapter();
        // The check on the current item also stops two pagers linked both ways from echoing.
        if (adapter != null && position < adapter.getCount() && other.getCurrentItem() != position) {
            other.setCurrentItem(position);
        }
    }
}
