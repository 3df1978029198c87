/*
 * Stand-in for ExoPlayer 2's TrackSelection (com.google.android.exoplayer2.trackselection), old
 * 2.x API; only its Factory type is used.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /** Makes track selections (none in the stand-in). */
    interface Factory {
    }
}
