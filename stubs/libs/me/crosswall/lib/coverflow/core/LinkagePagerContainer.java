/*
 * Stand-in for crosswall coverflow's LinkagePagerContainer (me.crosswall.lib.coverflow.core),
 * which no registry here serves. A FrameLayout holding a LinkagePager: the one given as a child in
 * the layout, or else one it adds itself filling the container. Pages left and right of the pager
 * show through the container (clipping is off), and a tap on any page, inside the pager or beside
 * it, is reported to the PageItemClickListener with that page's position.
 */
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.LinkagePager;
import androidx.viewpager.widget.PagerAdapter;

public class LinkagePagerContainer extends FrameLayout {

    // Outside the ranges of aapt ids (0x01.., 0x7f..) and of View.generateViewId (up to 0x00FFFFFF).
    private static final int PAGER_ID = 0x0F4C5001;

    private final int touchSlop;
    private LinkagePager pager;
    private PageItemClickListener itemClickListener;
    private float downX;
    private float downY;
    private boolean tapCandidate;

    public LinkagePagerContainer(Context context) {
        this(context, null);
    }

    public LinkagePagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkagePagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findPager();
    }

    private void findPager() {
        if (pager != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof LinkagePager) {
                pager = (LinkagePager) getChildAt(i);
                break;
            }
        }
        if (pager != null) {
            pager.setClipChildren(false);
        }
    }

    public LinkagePager getViewPager() {
        findPager();
        if (pager == null) {
            pager = new LinkagePager(getContext());
            // Fragment pager adapters need an id that stays the same when the activity is recreated.
            pager.setId(PAGER_ID);
            pager.setClipChildren(false);
            addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return pager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Lets neighbouring pages draw over each other and outside the pager (clipping off). */
    public void setOverlapEnabled(boolean enabled) {
        setClipChildren(!enabled);
        getViewPager().setClipChildren(!enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    tapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate) {
                    onTap(ev.getX());
                }
                tapCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Keep receiving the gesture even when no child takes it, so taps beside the pager count.
        return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private void onTap(float x) {
        LinkagePager viewPager = getViewPager();
        PagerAdapter adapter = viewPager.getAdapter();
        if (itemClickListener == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        int pageStep = viewPager.getWidth() + viewPager.getPageMargin();
        int position = viewPager.getCurrentItem();
        if (pageStep > 0) {
            if (x < viewPager.getLeft()) {
                position -= 1 + (int) ((viewPager.getLeft() - x) / pageStep);
            } else if (x > viewPager.getRight()) {
                position += 1 + (int) ((x - viewPager.getRight()) / pageStep);
            }
        }
        position = Math.max(0, Math.min(adapter.getCount() - 1, position));
        itemClickListener.onItemClick(pageView(viewPager, position), position);
    }

    /**
     * The pager's child showing position (pages sit one page step apart, so it is the child laid
     * out nearest that step), else the pager itself.
     */
    private static View pageView(LinkagePager viewPager, int position) {
        int step = viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight()
                + viewPager.getPageMargin();
        int expectedLeft = viewPager.getPaddingLeft() + position * step;
        View nearest = viewPager;
        int nearestDistance = Math.max(1, step / 2);
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            int distance = Math.abs(child.getLeft() - expectedLeft);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
