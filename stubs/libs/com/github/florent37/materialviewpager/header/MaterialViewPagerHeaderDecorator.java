/*
 * Stand-in for MaterialViewPager's MaterialViewPagerHeaderDecorator
 * (com.github.florent37.materialviewpager.header). In the stand-in MaterialViewPager the pages sit
 * below the header instead of under it, so the lists need no room kept free at the top and this
 * decoration leaves their items where they are.
 */
package com.github.florent37.materialviewpager.header;

import androidx.recyclerview.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
}
