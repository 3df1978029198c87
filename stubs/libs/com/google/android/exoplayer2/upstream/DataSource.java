/*
 * Stand-in for ExoPlayer 2's DataSource (com.google.android.exoplayer2.upstream), old 2.x API:
 * a source of bytes that is opened on a DataSpec, read until C.RESULT_END_OF_INPUT and closed.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /** Makes DataSources. */
    interface Factory {
        DataSource createDataSource();
    }

    /** Returns the number of bytes that can be read, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
