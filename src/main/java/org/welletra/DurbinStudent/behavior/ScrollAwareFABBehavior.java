/*
 * Hides a floating action button with a shrink-and-fade animation when nested content scrolls down
 * by more than 50 pixels, and shows it again when the content scrolls up or nearly stops. The
 * coordinator layout calls onStartNestedScroll first to ask whether to follow the scroll, then
 * calls onNestedScroll with the consumed distances, which picks hide or show. The shared animating
 * flag is set by hide's animation listeners and prevents a second hide from starting while one is
 * running. The final INVISIBLE state set by hide is what later lets show run.
 */
package org.welletra.DurbinStudent.behavior;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.welletra.DurbinStudent.R;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * True between the start and the end or cancel of a hide animation. show never sets it.
     */
    private boolean animating = false;
    /**
     * A single static instance is shared by every behavior object and by both the hide and show
     * animations.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * This two-argument constructor is the one CoordinatorLayout needs when the behavior is named
     * in a layout attribute. Both arguments are ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    /*
	 * From API 14 on, the button is hidden with a ViewCompat property
	 * animation, chaining the ViewPropertyAnimatorCompat calls.
	 * --
	 * On older devices, the standard Animation is used.
	 */
    private void hide(final FloatingActionButton button) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(button).scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            animating = false;
                            // The button becomes INVISIBLE only when the animation finishes. A
                            // cancelled hide leaves it VISIBLE, partly scaled, with animating
                            // cleared, so a later scroll can hide it again.
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            animating = false;
                        }
                    })
                    .start();
        } else {
            Animation fabOut = AnimationUtils.loadAnimation(button.getContext(), R.anim.fab_out);
            fabOut.setInterpolator(interpolator);
            // The 200 ms duration and the interpolator set here replace whatever the anim resource
            // defines.
            fabOut.setDuration(200L);
            fabOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    button.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
            button.startAnimation(fabOut);
        }
    }

    private void show(FloatingActionButton button) {
        // The button is made visible before animating, because a view that is INVISIBLE is not
        // drawn and the grow-in would not be seen.
        button.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The view's compat animator keeps the listener that hide set, so the listener is set
            // to null here. Without this, a finished show would run hide's end handler and make
            // the button invisible again.
            ViewCompat.animate(button).scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(null)
                    .start();
        } else {
            Animation fabIn = AnimationUtils.loadAnimation(button.getContext(), R.anim.fab_in);
            fabIn.setDuration(200L);
            fabIn.setInterpolator(interpolator);
            button.startAnimation(fabIn);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout,
                child,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed);

        // For example, dyConsumed = 60 on a visible, idle button hides it. dyConsumed = -20 or 3
        // shows a hidden button. Values from 5 to 50 change nothing. Scrolls of more than 50
        // pixels while a hide is running are ignored.
        if (dyConsumed > 50 && !animating && child.getVisibility() == View.VISIBLE) {
            this.hide(child);
        } else if (dyConsumed < 5 && child.getVisibility() != View.VISIBLE) {
            this.show(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child,
                                       View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Accepting vertical scrolls here is what makes the layout deliver onNestedScroll. Other
        // axes are accepted only if the parent behavior accepts them.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout,
                        child,
                        directTargetChild,
                        target,
                        nestedScrollAxes);

    }

}
