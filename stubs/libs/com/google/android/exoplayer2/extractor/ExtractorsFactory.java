/*
 * Stand-in for ExoPlayer 2's ExtractorsFactory (com.google.android.exoplayer2.extractor), old
 * 2.x API. The stand-in player does not parse containers, so it has no members.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
