/*
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter (com.google.android.exoplayer2.upstream), old
 * 2.x API. The app passes it to its DataSources as their TransferListener; since no track
 * selection depends on bandwidth in the stand-in, it measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    @Override
    public void onTransferStart(Object source, DataSpec dataSpec) {
    }

    @Override
    public void onBytesTransferred(Object source, int bytesTransferred) {
    }

    @Override
    public void onTransferEnd(Object source) {
    }
}
