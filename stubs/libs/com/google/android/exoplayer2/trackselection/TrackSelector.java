/*
 * Stand-in for ExoPlayer 2's TrackSelector (com.google.android.exoplayer2.trackselection), old
 * 2.x API. The stand-in player has a single stream, so there is nothing to select.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
