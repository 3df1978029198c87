/*
 * Stand-in for ExoPlayer 2's LoadControl (com.google.android.exoplayer2), old 2.x API. The
 * stand-in player reads its media in one go, so there is nothing to control.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
