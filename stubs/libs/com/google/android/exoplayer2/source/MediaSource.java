/*
 * Stand-in for ExoPlayer 2's MediaSource (com.google.android.exoplayer2.source), old 2.x API.
 * Its two methods are the stand-in player's way in: where the media is and how to read it.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {

    Uri getUri();

    DataSource.Factory getDataSourceFactory();
}
