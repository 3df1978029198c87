/*
 * Stands in for the project's missing views.RiseNumberTextView: a TextView that counts up (or
 * down) from one whole number to another when start() is called, used for the coin counters
 * (UiUtils point dialog, ProfileActivity, OtherProfile, PointActivity) and the rank/fight digits.
 * The text is always a plain integer, so callers can read it back with parseInt.
 */
package org.welletra.DurbinStudent.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class RiseNumberTextView extends AppCompatTextView {

    /** Called once the count has reached its end number. */
    public interface OnEndListener {
        void onEndFinish();
    }

    private static final long DEFAULT_DURATION = 1000;

    private float fromNumber;
    private int number;
    private long duration = DEFAULT_DURATION;
    private OnEndListener onEndListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The number the count starts at. */
    public RiseNumberTextView setFromNumber(float fromNumber) {
        this.fromNumber = fromNumber;
        return this;
    }

    /** The number the count ends at. */
    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        return this;
    }

    /** How long the count runs, in milliseconds (1000 unless set). */
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration < 0 ? 0 : duration;
        return this;
    }

    public void setOnEnd(OnEndListener listener) {
        this.onEndListener = listener;
    }

    /**
     * Shows the start number and counts to the end number over the duration; a count already
     * running is stopped first. At the end the text is the end number and the OnEndListener runs.
     */
    public void start() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        setText(String.valueOf((int) fromNumber));
        animator = ValueAnimator.ofFloat(fromNumber, number);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation ->
                setText(String.valueOf((int) (float) (Float) animation.getAnimatedValue())));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(String.valueOf(number));
                animator = null;
                if (onEndListener != null) onEndListener.onEndFinish();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Ends at the final number (and runs the end listener) instead of leaking.
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
