/*
 * Stand-in for crosswall coverflow's CoverFlow (me.crosswall.lib.coverflow), with its Builder.
 * Building sets the pager's page margin (px) and a page transformer: a page shrinks by `scale` as it moves one page away from
 * the centre, and is moved `spaceSize` px towards the centre per page of distance.
 */
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.core.view.LinkagePager;
import androidx.viewpager.widget.ViewPager;

public class CoverFlow {

    private CoverFlow(final Builder builder) {
        LinkagePager pager = builder.pager;
        if (pager == null) {
            return;
        }
        pager.setPageMargin((int) builder.pagerMargin);
        final float scale = builder.scale;
        final float spaceSize = builder.spaceSize;
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float distance = Math.min(1f, Math.abs(position));
                float pageScale = Math.max(0f, 1f - scale * distance);
                page.setScaleX(pageScale);
                page.setScaleY(pageScale);
                page.setTranslationX(-position * spaceSize);
            }
        });
    }

    public static class Builder {
        private LinkagePager pager;
        private float pagerMargin;
        private float scale;
        private float spaceSize;

        public Builder withLinkage(LinkagePager pager) {
            this.pager = pager;
            return this;
        }

        public Builder pagerMargin(float margin) {
            this.pagerMargin = margin;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
