/*
 * Turns touches on a sticker view into dragging, pinch scaling and two-finger rotation by changing
 * the view's translation, scale, rotation and pivot. Every event goes first to this package's
 * ScaleGestureDetector, whose ScaleListener callbacks apply the two-finger transform, while
 * onTouch handles one-finger drags and tracks which pointer drives them. Dragging is suppressed
 * while the detector reports a pinch in progress. The static translate and adjustPivot helpers
 * convert moves into the parent's space, so the view follows the finger at any current scale or
 * rotation.
 */
package com.valrelin.bdayphotocake.background.backgroundchanger;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.valrelin.bdayphotocake.background.blend.BlendActivity;

public class MultiTouchListener1 implements View.OnTouchListener {

    /**
     * Touch point of the dragging pointer in the view's own coordinates; set on down and when the
     * drag passes to another finger, but never on moves.
     */
    public float lastTouchX;
    public float lastTouchY;
    public boolean rotationEnabled = true;
    public boolean scaleEnabled = true;
    /**
     * Id of the pointer driving the drag; INVALID_POINTER_ID between gestures.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(new ScaleListener());
    /**
     * Bounds applied to the view's scale in onScale; for example, 8 × 1.5 = 12 is clamped to 10.
     */
    public float maxScale = 10.0f;
    public float minScale = 0.1f;

    /**
     * Each constructor sets one of these hosts and leaves the other null; ACTION_DOWN clears the
     * sticker edit on whichever is non-null.
     */
    BackgroundChangerActivity mContext;
    BlendActivity blendContext;

    MultiTouchListener1(BackgroundChangerActivity mContext) {
        this.mContext = mContext;
    }

    public MultiTouchListener1(BlendActivity blendContext) {
        this.blendContext = blendContext;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view != null && scaleGestureDetector != null) {
            // The detector sees the event before the drag logic, so its inProgress flag is current
            // for the ACTION_MOVE check below.
            scaleGestureDetector.onTouchEvent(view, event);

            final int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    activePointerId = event.getPointerId(0);
                    if (mContext != null) mContext.clearStickerEdit(); else blendContext.clearStickerEdit();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);
                        // lastTouchX/Y stay at the down point here: coordinates are relative to
                        // the view, which moves under the finger after each translate, so the
                        // distance from the down point is the movement not yet applied.
                        float deltaX = x - lastTouchX;
                        float deltaY = y - lastTouchY;
                        if (!scaleGestureDetector.inProgress) {
                            translate(view, deltaX, deltaY);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                // When the drag pointer lifts, the drag moves to index 1 if index 0 lifted and to
                // index 0 otherwise, and the last touch point is reset to that finger so the view
                // does not jump.
                case MotionEvent.ACTION_POINTER_UP: {
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Applies pinch results: the pivot is the focus at pinch start, rotation is measured from the
     * span vector at pinch start, and the view is moved by how far the focus has drifted since
     * then.
     */
    public class ScaleListener extends ScaleGestureDetector.OnScaleGestureAdapter {

        public float pivotX;
        public float pivotY;
        /**
         * Its values are copied from the detector's span vector at each pinch start, not shared
         * with it; the initial values are overwritten before onScale first reads them.
         */
        public Vector2DBlend startSpanVector = new Vector2DBlend(lastTouchX,lastTouchY);

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector scaleGestureDetector) {
            pivotX = scaleGestureDetector.getFocusX();
            pivotY = scaleGestureDetector.getFocusY();
            startSpanVector.set(scaleGestureDetector.getSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector scaleGestureDetector) {
            float scaleFactor = 1f;
            float rotationDegreesDelta = 0.0f;
            if (scaleEnabled) {
                scaleFactor = scaleGestureDetector.getScaleFactor();
            }
            if (rotationEnabled) {
                // angleBetween normalizes both vectors in place, including the detector's current
                // span vector.
                rotationDegreesDelta = Vector2DBlend.angleBetween(startSpanVector,scaleGestureDetector.getSpanVector());
            }
            float focusshiftX = scaleGestureDetector.getFocusX() - pivotX;
            float focusshiftY = scaleGestureDetector.getFocusY() - pivotY;
            // Locks on the class object, so transforms from all listener instances run one at a
            // time.
            synchronized (MultiTouchListener1.class) {
                try {
                    adjustPivot(view, pivotX, pivotY);
                    translate(view, focusshiftX, focusshiftY);
                    float scale = view.getScaleX() * scaleFactor;
                    scale = Math.max(minScale, Math.min(maxScale, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);

                    // Wraps rotation back into -180..180; for example, 170 + 20 = 190 becomes
                    // -170.
                    float newRotation = view.getRotation() + rotationDegreesDelta;
                    if (newRotation > 180) {
                        newRotation -= 360;
                    } else if (newRotation < -180) {
                        newRotation += 360;
                    }
                    view.setRotation(newRotation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false keeps the detector's stored previous event, so the next scale factor
            // compares against that stored span rather than the last move.
            return false;
        }
    }

    /**
     * Maps the local delta through the view's matrix, whose scale and rotation apply to vectors
     * while its translation does not, then adds the result to the translation. For example, at
     * scale 2 a 10-unit local move becomes a 20-pixel shift in the parent.
     */
    public static void translate(View view, float x, float y) {
        float dx[] = {x, y};
        Matrix m = view.getMatrix();
        m.mapVectors(dx);
        view.setTranslationX(view.getTranslationX() + dx[0]);
        view.setTranslationY(view.getTranslationY() + dx[1]);
    }

    /**
     * Adjusts pivot points of view, translating view in such a way as to preserve its visual position.
     */
    public static void adjustPivot(View view, float pivotX, float pivotY) {
        // Example: at scale 2 with pivotX 0, the local origin sits at translationX; moving pivotX
        // to 100 maps it to translationX - 100, so 100 is added back to the translation.
        if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float dy = currPoint[1] - prevPoint[1];
            float dx = currPoint[0] - prevPoint[0];

            view.setTranslationX(view.getTranslationX() - dx);
            view.setTranslationY(view.getTranslationY() - dy);
        }
    }
}
