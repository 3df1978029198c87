/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayerView (com.google.android.exoplayer2.ui), old 2.x API.
 * A FrameLayout that holds the player; it shows no video. A tap shows or hides the (notional)
 * playback controls and tells the visibility listener View.VISIBLE or View.GONE.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    /** Told when the playback controls are shown (View.VISIBLE) or hidden (View.GONE). */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private boolean controllerVisible = true;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setControllerVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (player != null) {
            controllerVisible = !controllerVisible;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(controllerVisible ? VISIBLE : GONE);
            }
        }
        return handled;
    }
}
