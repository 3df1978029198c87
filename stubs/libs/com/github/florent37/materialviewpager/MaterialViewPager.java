/*
 * Stand-in for MaterialViewPager (com.github.florent37.materialviewpager), which no registry here
 * serves. A FrameLayout holding, from top to bottom: a header (colour, header image and a title
 * strip along its bottom edge) with a Toolbar over its top, then a ViewPager filling the rest.
 * When a page is selected, the listener's HeaderDesign for that page sets the header colour and
 * image; an image URL is loaded with Glide.
 */
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.florent37.materialviewpager.header.HeaderDesign;

/**
 * Unlike the library, whose header shrinks and moves as the pages' scrolling views scroll once
 * they are registered with its helper, this stub lays out a fixed 200 dp header above the pager.
 * It reads none of the library's XML attributes, and its title strip is a plain row of text tabs
 * rather than the library's tab strip.
 */
public class MaterialViewPager extends FrameLayout {

    private static final String TAG = "MaterialViewPager";
    private static final int HEADER_HEIGHT_DP = 200;
    private static final int TOOLBAR_HEIGHT_DP = 56;
    private static final int TITLE_STRIP_HEIGHT_DP = 48;
    private static final int DEFAULT_FADE_MILLIS = 400;
    // Outside the ranges of aapt ids (0x01.., 0x7f..) and of View.generateViewId (up to 0x00FFFFFF).
    private static final int PAGER_ID = 0x0F4D5601;

    /** Gives the header design of a page. */
    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    private final View headerBackground;
    private final ImageView headerImage;
    private final Toolbar toolbar;
    private final TitleStrip titleStrip;
    private final ViewPager viewPager;
    private Listener listener;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int headerHeight = dp(HEADER_HEIGHT_DP);

        headerBackground = new View(context);
        headerBackground.setBackgroundColor(Color.DKGRAY);
        addView(headerBackground, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));

        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(headerImage, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));

        titleStrip = new TitleStrip(context);
        LayoutParams stripParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(TITLE_STRIP_HEIGHT_DP), Gravity.TOP);
        stripParams.topMargin = headerHeight - dp(TITLE_STRIP_HEIGHT_DP);
        addView(titleStrip, stripParams);

        toolbar = new Toolbar(context);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(TOOLBAR_HEIGHT_DP), Gravity.TOP));

        viewPager = new ViewPager(context);
        // Fragment pager adapters need the pager to have an id, and the same one after the
        // activity is recreated so saved fragments find their container again.
        viewPager.setId(PAGER_ID);
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pagerParams.topMargin = headerHeight;
        addView(viewPager, pagerParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                applyHeaderDesign(position);
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TitleStrip getPagerTitleStrip() {
        return titleStrip;
    }

    /** Sets the listener and shows the current page's header design at once. */
    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
        applyHeaderDesign(viewPager.getCurrentItem());
    }

    /** Loads the image at url into the header and fades it in over fadeDuration ms. */
    public void setImageUrl(String url, int fadeDuration) {
        if (url == null) {
            return;
        }
        try {
            Glide.with(getContext()).load(url).into(headerImage);
        } catch (RuntimeException e) {
            // Glide refuses to load for a destroyed activity; the header keeps its image.
            Log.w(TAG, "header image not loaded: " + e.getMessage());
            return;
        }
        headerImage.setAlpha(0f);
        headerImage.animate().alpha(1f).setDuration(Math.max(0, fadeDuration)).start();
    }

    /**
     * The library fades the header colour and image over to the selected page's design. Here the
     * colour and a drawable change at once, and only an image URL fades in, through setImageUrl.
     */
    private void applyHeaderDesign(int page) {
        if (listener == null) {
            return;
        }
        HeaderDesign design = listener.getHeaderDesign(page);
        if (design == null) {
            return;
        }
        try {
            headerBackground.setBackgroundColor(ContextCompat.getColor(getContext(), design.getColorRes()));
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "header colour not found: " + design.getColorRes());
        }
        if (design.getDrawable() != null) {
            headerImage.animate().cancel();
            headerImage.setAlpha(1f);
            headerImage.setImageDrawable(design.getDrawable());
        } else if (design.getImageUrl() != null) {
            setImageUrl(design.getImageUrl(), DEFAULT_FADE_MILLIS);
        }
    }

    /**
     * The row of page titles under the header image: one tab per page, the current one in bold.
     * Tapping a title shows its page.
     */
    public static class TitleStrip extends LinearLayout {

        private ViewPager pager;
        private PagerAdapter observedAdapter;
        private int textColor = Color.WHITE;

        private final DataSetObserver adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                buildTabs();
            }
        };

        private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelection(position);
            }
        };

        private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter,
                                         @Nullable PagerAdapter newAdapter) {
                observeAdapter(newAdapter);
                buildTabs();
            }
        };

        TitleStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        public void setViewPager(ViewPager viewPager) {
            if (pager != null) {
                pager.removeOnPageChangeListener(pageListener);
                pager.removeOnAdapterChangeListener(adapterChangeListener);
            }
            pager = viewPager;
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(pageListener);
                viewPager.addOnAdapterChangeListener(adapterChangeListener);
                observeAdapter(viewPager.getAdapter());
            } else {
                observeAdapter(null);
            }
            buildTabs();
        }

        public void setTextColor(int color) {
            textColor = color;
            for (int i = 0; i < getChildCount(); i++) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }

        private void observeAdapter(PagerAdapter adapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(adapterObserver);
            }
            observedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(adapterObserver);
            }
        }

        private void buildTabs() {
            removeAllViews();
            PagerAdapter adapter = pager == null ? null : pager.getAdapter();
            if (adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                final int page = i;
                TextView tab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                tab.setText(title == null ? "" : title);
                tab.setGravity(Gravity.CENTER);
                tab.setTextColor(textColor);
                tab.setOnClickListener(v -> pager.setCurrentItem(page));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            showSelection(pager.getCurrentItem());
        }

        private void showSelection(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                TextView tab = (TextView) getChildAt(i);
                tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
                tab.setAlpha(i == position ? 1f : 0.7f);
            }
        }
    }
}
