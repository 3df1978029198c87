/*
 * Stand-in for ExoPlayer 2's BandwidthMeter (com.google.android.exoplayer2.upstream), old 2.x
 * API. Nothing reads an estimate in the stand-in, so it has no members.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
