/*
 * Keeps a single Matrix as the image matrix. fitIfNeeded resets it to a centred fit whenever the
 * drawable or view size changes. The scale detector multiplies the zoom about the pinch focus,
 * clamped between the fit scale and eight times it, and onTouchEvent pans by how far the fingers'
 * average point moves. getTransForm and getCurrentZoom read translation and zoom back from that
 * same matrix.
 */
package com.valrelin.bdayphotocake.cutout;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted in the centre and can be zoomed with two fingers and panned by
 * moving them. The cut-out screens pass their multi-finger events to onTouchEvent and map touches
 * to bitmap pixels with getTransForm and getCurrentZoom: (x - t.x) / zoom.
 */
public class TouchImageView extends ImageView {
    /**
     * The limit is relative to the fit: with fitScale 0.5 the zoom can reach 4.
     */
    private static final float MAX_ZOOM = 8f;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    /**
     * The lowest zoom a pinch allows; it stays 1 until the first fit.
     */
    private float fitScale = 1f;
    /**
     * Sizes at the last fit, compared against current sizes to decide whether to fit again.
     */
    private int fittedWidth, fittedHeight, fittedViewWidth, fittedViewHeight;
    private float lastFocusX, lastFocusY;
    private int lastPointerCount;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getCurrentZoom();
                // For example, with fitScale 0.5, zoom 3.8 and a factor of 1.2, the target 4.56 is
                // clamped to 4, so the applied factor is 4 / 3.8 ≈ 1.053.
                float factor = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Fits the picture again only when its size or the view's size changed, so a new bitmap of the
     * same size (after each edit) keeps the zoom.
     */
    private void fitIfNeeded() {
        Drawable drawable = getDrawable();
        // No fit is done before layout or without a drawable, since the fit would divide by a zero
        // size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        if (drawable.getIntrinsicWidth() == fittedWidth && drawable.getIntrinsicHeight() == fittedHeight
                && getWidth() == fittedViewWidth && getHeight() == fittedViewHeight) {
            return;
        }
        fittedWidth = drawable.getIntrinsicWidth();
        fittedHeight = drawable.getIntrinsicHeight();
        fittedViewWidth = getWidth();
        fittedViewHeight = getHeight();
        // For example, a 1000x500 bitmap in a 400x400 view gets min(0.4, 0.8) = 0.4, drawn at
        // 400x200 and shifted down by 100.
        fitScale = Math.min((float) getWidth() / fittedWidth, (float) getHeight() / fittedHeight);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - fittedWidth * fitScale) / 2f, (getHeight() - fittedHeight * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        fitIfNeeded();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitIfNeeded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float focusX = 0, focusY = 0;
        int count = event.getPointerCount();
        // The finger lifting on ACTION_POINTER_UP is still in the event; leaving it out gives the
        // focus of the fingers that remain.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip) continue;
            focusX += event.getX(i);
            focusY += event.getY(i);
            used++;
        }
        if (used > 0) {
            focusX /= used;
            focusY /= used;
        }
        int action = event.getActionMasked();
        // Pans only when the finger count is unchanged; when a finger joins or leaves, the average
        // point jumps, so that event only resets the last focus.
        if (action == MotionEvent.ACTION_MOVE && used == lastPointerCount) {
            matrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
            setImageMatrix(matrix);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // No finger remains, so the stored count is reset and a stale count cannot match the
            // next gesture's moves.
            used = 0;
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastPointerCount = used;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        // MSCALE_X is the zoom because the matrix is only ever scaled equally in x and y and never
        // rotated.
        return values[Matrix.MSCALE_X];
    }
}
