/*
 * Stand-in for ExoPlayer 2's DefaultTrackSelector (com.google.android.exoplayer2.trackselection),
 * with the early 2.x constructor (Handler, TrackSelection.Factory).
 */
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
