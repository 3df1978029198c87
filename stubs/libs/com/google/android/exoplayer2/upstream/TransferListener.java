/*
 * Stand-in for ExoPlayer 2's TransferListener (com.google.android.exoplayer2.upstream), old 2.x
 * API (generic in the source type): told when a transfer starts, how many bytes arrive and when it
 * ends.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {

    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
