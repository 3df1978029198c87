/*
 * Stand-in for crosswall coverflow's PageItemClickListener (me.crosswall.lib.coverflow.core):
 * told which page was tapped in a LinkagePagerContainer.
 */
package me.crosswall.lib.coverflow.core;

import android.view.View;

public interface PageItemClickListener {

    void onItemClick(View view, int position);
}
