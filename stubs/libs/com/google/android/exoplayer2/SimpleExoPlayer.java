/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2), old 2.x API.
 * It renders nothing, but it pulls the media through the MediaSource's DataSource as a real
 * player does: once prepared and set to play, a background thread creates a DataSource from the
 * source's factory, opens it at the source's Uri from byte 0 with unknown length, and reads it to
 * the end (so the app's DataSource, e.g. its decryption, runs). Pausing (play-when-ready false)
 * holds the reading, release() stops it and closes the DataSource. The media is read once, also
 * for a LoopingMediaSource. getBufferedBytes() tells how many bytes were read, and
 * getBufferedDigest() their SHA-256 (hex), so what the DataSource delivered can be checked.
 */
package com.google.android.exoplayer2;

import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";
    private static final int BUFFER_SIZE = 16 * 1024;

    private final Object lock = new Object();
    private MediaSource mediaSource;
    private Thread loader;
    private boolean playWhenReady;
    private boolean released;
    private long bufferedBytes;
    private MessageDigest digest = newDigest();

    SimpleExoPlayer() {
    }

    /** Takes a new source; reading from any earlier source stops. */
    public void prepare(MediaSource source) {
        synchronized (lock) {
            if (released) {
                return;
            }
            loader = null;
            mediaSource = source;
            bufferedBytes = 0;
            digest = newDigest();
            lock.notifyAll();
            startIfReady();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (lock) {
            this.playWhenReady = playWhenReady;
            lock.notifyAll();
            startIfReady();
        }
    }

    public void release() {
        synchronized (lock) {
            released = true;
            loader = null;
            lock.notifyAll();
        }
    }

    /** Bytes read from the current source's DataSource so far. */
    public long getBufferedBytes() {
        synchronized (lock) {
            return bufferedBytes;
        }
    }

    /** SHA-256 of the bytes read from the current source so far, in hex. */
    public String getBufferedDigest() {
        synchronized (lock) {
            StringBuilder hex = new StringBuilder();
            try {
                for (byte b : ((MessageDigest) digest.clone()).digest()) hex.append(String.format("%02x", b));
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            return hex.toString();
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startIfReady() {
        if (released || !playWhenReady || mediaSource == null || loader != null) {
            return;
        }
        final MediaSource source = mediaSource;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                load(source, Thread.currentThread());
            }
        }, "SimpleExoPlayer:Loader");
        thread.setDaemon(true);
        loader = thread;
        thread.start();
    }

    /** Waits while paused; false once this thread is no longer the player's loader. */
    private boolean awaitPlaying(Thread thread) {
        synchronized (lock) {
            while (!released && loader == thread && !playWhenReady) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return !released && loader == thread;
        }
    }

    private void load(MediaSource source, Thread thread) {
        DataSource dataSource = source.getDataSourceFactory().createDataSource();
        try {
            dataSource.open(new DataSpec(source.getUri(), 0, C.LENGTH_UNSET, null));
            byte[] buffer = new byte[BUFFER_SIZE];
            while (awaitPlaying(thread)) {
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read == C.RESULT_END_OF_INPUT) {
                    break;
                }
                synchronized (lock) {
                    if (loader != thread) {
                        break;
                    }
                    bufferedBytes += read;
                    digest.update(buffer, 0, read);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "loading stopped: " + e);
        } finally {
            try {
                dataSource.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the data source failed: " + e);
            }
        }
    }
}
