/*
 * Stand-in for ExoPlayer 2's DefaultExtractorsFactory (com.google.android.exoplayer2.extractor),
 * old 2.x API.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
