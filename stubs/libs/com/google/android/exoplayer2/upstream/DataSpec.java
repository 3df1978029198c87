/*
 * Stand-in for ExoPlayer 2's DataSpec (com.google.android.exoplayer2.upstream), old 2.x API:
 * which data to read (uri), from which byte (position) and how much (length, or C.LENGTH_UNSET).
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }
}
