/*
 * Stand-in for ExoPlayer 2's LoopingMediaSource (com.google.android.exoplayer2.source), old 2.x
 * API. It plays the wrapped source; the stand-in player reads it once.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public Uri getUri() {
        return childSource.getUri();
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return childSource.getDataSourceFactory();
    }
}
