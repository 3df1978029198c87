/*
 * Extends NewsHolder with an ad view and its holder layout, and the parent's lookups also run,
 * leaving null fields for any news ids the ad layout lacks.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.NativeExpressAdView;

import org.welletra.DurbinStudent.R;

public class NewsAdHolder extends NewsHolder {
    public LinearLayout adHolder;
    public NativeExpressAdView adView;

    public NewsAdHolder(View itemView) {
        super(itemView);

        adView = itemView.findViewById(R.id.adViewNews);
        adHolder = itemView.findViewById(R.id.llAdHolderNewsItem);
    }
}
