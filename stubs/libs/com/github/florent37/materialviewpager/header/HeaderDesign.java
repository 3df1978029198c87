/*
 * Stand-in for MaterialViewPager's HeaderDesign (com.github.florent37.materialviewpager.header):
 * the colour (a colour resource) and the image (a drawable or a URL) a page wants in the header.
 */
package com.github.florent37.materialviewpager.header;

import android.graphics.drawable.Drawable;

public class HeaderDesign {

    private final int colorRes;
    private final Drawable drawable;
    private final String imageUrl;

    private HeaderDesign(int colorRes, Drawable drawable, String imageUrl) {
        this.colorRes = colorRes;
        this.drawable = drawable;
        this.imageUrl = imageUrl;
    }

    public static HeaderDesign fromColorResAndDrawable(int colorRes, Drawable drawable) {
        return new HeaderDesign(colorRes, drawable, null);
    }

    public static HeaderDesign fromColorResAndUrl(int colorRes, String imageUrl) {
        return new HeaderDesign(colorRes, null, imageUrl);
    }

    public int getColorRes() {
        return colorRes;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
