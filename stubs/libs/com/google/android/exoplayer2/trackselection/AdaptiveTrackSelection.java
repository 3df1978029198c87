/*
 * Stand-in for ExoPlayer 2's AdaptiveTrackSelection (com.google.android.exoplayer2.trackselection),
 * old 2.x API. Only the Factory is used.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
