/*
 * Stands in for the project's missing views.TouchImageView (the Bluetooth-sharing help picture in
 * BtSharer): an ImageView whose picture can be zoomed with two fingers or a double tap
 * (1x <-> 3x) and moved with one finger while zoomed. At 1x the picture is fitted and centred.
 */
package org.welletra.DurbinStudent.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    /**
     * Smallest zoom, equal to the fitted picture; zoomBy clamps every pinch and double tap to the
     * range from this to MAX_ZOOM.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;
    /**
     * A double tap goes from any zoom above 1x back to 1x, and from 1x to this value.
     */
    private static final float DOUBLE_TAP_ZOOM = 3f;

    /** The fitted (zoom 1) matrix and the current one. */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * The scale of drawMatrix relative to baseMatrix, kept in step by zoomBy and set back to 1 by
     * fitImage; onScroll, onDoubleTap and onTouchEvent read it to decide whether the picture is
     * zoomed.
     */
    private float zoom = 1f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The image matrix takes effect only with the MATRIX scale type, so without this line
        // every matrix set here would be ignored.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event lets the detector go on to report the scroll
                // and double-tap events that follow it.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At zoom 2.5 the target is 1 and the factor is 0.4; at zoom 1 the target is 3 and
                // the factor is 3.
                float target = zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x the picture already fits, so there is nothing to pan; during a pinch the
                // scale detector moves the picture, so a scroll is ignored then.
                if (zoom <= MIN_ZOOM || scaleDetector.isInProgress()) return false;
                // The distances are the previous position minus the current one, so they are
                // negated to move the picture with the finger.
                drawMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                setImageMatrix(drawMatrix);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Clicks fire only once a tap is known not to be the start of a double tap, so a
                // double tap never also clicks.
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector sits on the left of the OR so it sees every event even when the
        // scale detector has already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (zoom > MIN_ZOOM && getParent() != null) {
            // While zoomed, the picture keeps the finger (no scrolling of a parent).
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new picture is fitted again and its zoom goes back to 1.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes the fitted scale, so the picture is fitted again and any zoom or
        // pan is dropped.
        fitImage();
    }

    /** Fits the whole picture into the view, centred, at zoom 1. */
    private void fitImage() {
        // During the super constructor this class's field initializers have not run yet, so
        // baseMatrix is still null at that point.
        if (baseMatrix == null) return; // called by the super constructor
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // If there is no picture or no room, baseMatrix stays the identity after the reset.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // A 400 by 200 picture in a 1000 by 1000 area scales by 2.5 to 1000 by 500 and is
            // offset 250 down to centre it.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        zoom = 1f;
        drawMatrix.set(baseMatrix);
        setImageMatrix(drawMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // With zoom 4 and factor 1.5 the new zoom would be 6 and is clamped to 5, so the applied
        // factor becomes 1.25.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        if (zoom <= MIN_ZOOM) {
            // Copying baseMatrix at 1x drops any pan and any drift left by repeated scaling.
            drawMatrix.set(baseMatrix);
        } else {
            // Scaling about the focus point keeps the spot under the fingers, or under the double
            // tap, still.
            drawMatrix.postScale(factor, factor, focusX, focusY);
            keepInBounds();
        }
        setImageMatrix(drawMatrix);
    }

    /** Keeps the picture covering the view where it is larger, and centred where it is smaller. */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The picture's bounds are mapped through the current matrix into view coordinates.
        drawMatrix.mapRect(rect);
        float width = getWidth(), height = getHeight();
        float dx = 0, dy = 0;
        // For a 800-wide picture in a 1000-wide view with left at 50, dx is 100 minus 50, so the
        // picture is centred. A wider picture has a gap at the left pulled back to 0, or a gap at
        // the right closed.
        if (rect.width() <= width) dx = (width - rect.width()) / 2f - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < width) dx = width - rect.right;
        if (rect.height() <= height) dy = (height - rect.height()) / 2f - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < height) dy = height - rect.bottom;
        drawMatrix.postTranslate(dx, dy);
    }
}
