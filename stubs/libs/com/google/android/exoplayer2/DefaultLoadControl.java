/*
 * Stand-in for ExoPlayer 2's DefaultLoadControl (com.google.android.exoplayer2), old 2.x API.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
