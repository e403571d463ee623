/*
 * Tracks two pointers across MotionEvents and reports a pinch to an OnScaleGestureListener as a
 * begin, repeated scale updates and an end. onTouchEvent chooses an active and a secondary pointer
 * id. For each relevant event, updateStateByEvent copies the event into currEvent and measures
 * spans, focus, pressure and the span vector against prevEvent. The listener's onScale return
 * decides whether prevEvent moves forward, so factors are relative to the last kept event. The
 * getters compute span lengths and the scale factor lazily and cache them until the next update,
 * and every ACTION_DOWN starts from reset, which recycles both stored events and clears ids and
 * flags.
 */
package com.valrelin.bdayphotocake.background.backgroundchanger;

import android.view.MotionEvent;
import android.view.View;

public class ScaleGestureDetector {
    /**
     * Decides which old pointer survives a third-finger restart: true keeps the old active
     * pointer, false keeps the old secondary; set after a down or an active-pointer replacement,
     * cleared when a new secondary is taken.
     */
    public boolean pointerSwapped;

    public static interface OnScaleGestureListener {
        public boolean onScale(View view, ScaleGestureDetector detector);

        public boolean onScaleBegin(View view, ScaleGestureDetector detector);

        public void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    /**
     * Listener whose callbacks do nothing, so subclasses override only what they need; its
     * onScaleBegin returns false, which keeps the detector from entering a pinch.
     */
    public static class OnScaleGestureAdapter implements OnScaleGestureListener {
        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }

    public final OnScaleGestureListener listener;
    /**
     * Starts at (0, 0), since the focus fields still hold defaults when it is built;
     * updateStateByEvent zeroes it and then sets it to the active-to-secondary vector.
     */
    public Vector2DBlend spanVector = new Vector2DBlend(getFocusX(), getFocusY());

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            reset();     // Start fresh
        }

        // Once updateStateByEvent finds a tracked pointer missing, every event returns false until
        // the next ACTION_DOWN clears the flag.
        if (invalidGesture) return false;

        if (!inProgress) {

            switch (action) {

                case MotionEvent.ACTION_DOWN: {

                    activePointerId = event.getPointerId(0);
                    pointerSwapped = true;
                    break;
                }

                case MotionEvent.ACTION_UP: {

                    reset();
                    break;
                }

                // The new pointer becomes secondary, and the active pointer is replaced by another
                // pointer if it is gone or is the new one. prevEvent and the new currEvent then
                // hold the same event, so both spans are equal and the first scale factor is 1.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (prevEvent != null) prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);


                    final int index1 = event.getActionIndex();
                    final int id1 = event.getPointerId(index1);
                    final int index0 = event.findPointerIndex(activePointerId);

                    secondaryPointerId = id1;
                    if (index0 < 0 || index0 == index1) {
                        activePointerId = event.getPointerId(findNewPointerIndex(event, secondaryPointerId, -1));
                    }

                    pointerSwapped = false;
                    updateStateByEvent(view, event);
                    // A listener returning false leaves the detector idle, so the next
                    // pointer-down tries to start again.
                    inProgress = listener.onScaleBegin(view, ScaleGestureDetector.this);
                    break;
                }
            }
        } else if (inProgress) {
            switch (action) {
                // A third finger restarts the pinch between the new finger and one earlier finger,
                // chosen by pointerSwapped.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    listener.onScaleEnd(view, ScaleGestureDetector.this);
                    final int oldActive = activePointerId;
                    final int oldSecondary = secondaryPointerId;
                    reset();
                    prevEvent = MotionEvent.obtain(event);
                    activePointerId = pointerSwapped ? oldActive : oldSecondary;


                    final int index1 = event.getActionIndex();
                    final int id1 = event.getPointerId(index1);
                    secondaryPointerId = id1;

                    pointerSwapped = false;

                    final int index0 = event.findPointerIndex(activePointerId);
                    if (index0 < 0 || activePointerId == secondaryPointerId) {
                        final int newIndex0 = findNewPointerIndex(event, secondaryPointerId, -1);
                        activePointerId = event.getPointerId(newIndex0);
                    }

                    updateStateByEvent(view, event);
                    inProgress = listener.onScaleBegin(view, ScaleGestureDetector.this);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerCount = event.getPointerCount();
                    final int actionIndex = event.getActionIndex();
                    final int actionId = event.getPointerId(actionIndex);

                    // With three or more fingers the pinch goes on: lifting the active or
                    // secondary finger swaps in another remaining finger and restarts with
                    // onScaleEnd and onScaleBegin, while lifting any other finger only refreshes
                    // the stored events.
                    if (pointerCount > 2) {
                        if (actionId == activePointerId) {
                            // Excludes both the secondary pointer and the lifting finger; -1
                            // leaves the tracked pointers unchanged.
                            final int newActiveIndex = findNewPointerIndex(
                                    event, secondaryPointerId, actionIndex);
                            if (newActiveIndex >= 0) {
                                listener.onScaleEnd(view, ScaleGestureDetector.this);
                                activePointerId = event.getPointerId(newActiveIndex);
                                pointerSwapped = true;


                                prevEvent = MotionEvent.obtain(event);

                                updateStateByEvent(view, event);
                                inProgress = listener.onScaleBegin(view, ScaleGestureDetector.this);

                                prevEvent.recycle();

                                prevEvent = MotionEvent.obtain(event);

                                updateStateByEvent(view, event);
                            }
                        } else {
                            if (actionId == secondaryPointerId) {

                                final int newSecondaryIndex = findNewPointerIndex(
                                        event, activePointerId, actionIndex);
                                if (newSecondaryIndex >= 0) {
                                    listener.onScaleEnd(view, ScaleGestureDetector.this);
                                    secondaryPointerId = event.getPointerId(newSecondaryIndex);
                                    pointerSwapped = false;


                                    prevEvent = MotionEvent.obtain(event);

                                    updateStateByEvent(view, event);
                                    inProgress = listener.onScaleBegin(view, ScaleGestureDetector.this);
                                }
                            }
                            prevEvent.recycle();

                            prevEvent = MotionEvent.obtain(event);

                            updateStateByEvent(view, event);
                        }
                        // Every branch ends by storing this event as both previous and current, so
                        // the next move measures from the state at the lift.
                        prevEvent.recycle();

                        prevEvent = MotionEvent.obtain(event);

                        updateStateByEvent(view, event);
                        break;
                    }

                    // With two fingers, a pointer-up ends the gesture here. Focus is set to the
                    // remaining tracked finger, which stays active for the next pinch.
                    updateStateByEvent(view, event);

                    // Set focus point to the remaining finger
                    final int keepActiveId = actionId == activePointerId ? secondaryPointerId : activePointerId;
                    final int index = event.findPointerIndex(keepActiveId);
                    focusX = event.getX(index);
                    focusY = event.getY(index);

                    listener.onScaleEnd(view, ScaleGestureDetector.this);
                    reset();
                    activePointerId = keepActiveId;
                    pointerSwapped = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    updateStateByEvent(view, event);


                    // Only accept the event if our relative pressure is within
                    // a certain limit.

                    if (currPressure / prevPressure > 0.67f) {
                        // Example: summed pressures of 0.5 after 1.0 give a ratio of 0.5, below
                        // 0.67, so the move is dropped without calling onScale.
                        final boolean updatePrevious = listener.onScale(view, ScaleGestureDetector.this);

                        // Only a true return moves the baseline forward; after false, later
                        // factors stay relative to the older stored event.
                        if (updatePrevious) {
                            prevEvent.recycle();

                            prevEvent = MotionEvent.obtain(event);

                        }
                    }
                    break;
                }

                // A final lift ends tracking without calling onScaleEnd, unlike ACTION_CANCEL
                // below.
                case MotionEvent.ACTION_UP: {
                    reset();
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    listener.onScaleEnd(view, ScaleGestureDetector.this);
                    reset();
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Returns the lowest index that is neither excludedIndex nor the index of excludedId, or -1
     * when none is left. For example, with three pointers, excludedId at index 1 and excludedIndex
     * 2, it returns 0; passing -1 excludes only the id.
     */
    public int findNewPointerIndex(MotionEvent event, int excludedId, int excludedIndex) {
        int newPointerIndex = -1;
        final int pointerCount = event.getPointerCount();
        final int index0 = event.findPointerIndex(excludedId);
        for (int i = 0; i < pointerCount; i++) {
            if (i != excludedIndex && (i != index0)) {
                newPointerIndex = i;
                break;
            }
        }
        return newPointerIndex;
    }

    public float currPressure;
    public float prevPressure;
    /**
     * The caches use -1 to mean not yet computed; span lengths and their ratio are never negative,
     * so the marker cannot clash with a real value.
     */
    public float cachedScaleFactor;

    public float focusX;
    public float focusY;

    public float spanX;
    public float spanY;

    public float cachedCurrentSpan;
    public float cachedPrevSpan;

    public int activePointerId;
    public int secondaryPointerId;

    public MotionEvent currEvent;
    public MotionEvent prevEvent;

    public boolean inProgress;
    public boolean invalidGesture;

    /**
     * Requires prevEvent to be set, which each caller does first; the cached spans and factor are
     * cleared so the getters recompute from this event.
     */
    public void updateStateByEvent(View view, MotionEvent curr) {

        final MotionEvent prev = prevEvent;

        if (currEvent != null) {
            currEvent.recycle();
        }

        currEvent = MotionEvent.obtain(curr);


        cachedCurrentSpan = -1;
        cachedPrevSpan = -1;
        cachedScaleFactor = -1;

        spanVector.set(0,0);

        final int prevIndex0 = prev.findPointerIndex(activePointerId);
        final int prevIndex1 = prev.findPointerIndex(secondaryPointerId);
        final int currIndex0 = curr.findPointerIndex(activePointerId);
        final int currIndex1 = curr.findPointerIndex(secondaryPointerId);

        // All four indices must exist; otherwise the gesture is marked invalid, and a pinch in
        // progress receives onScaleEnd.
        if (prevIndex0 >= 0 && prevIndex1 >= 0 && currIndex0 >= 0 && currIndex1 >= 0) {
            final float px0 = prev.getX(prevIndex0);
            final float py0 = prev.getY(prevIndex0);
            final float px1 = prev.getX(prevIndex1);
            final float py1 = prev.getY(prevIndex1);
            final float cx0 = curr.getX(currIndex0);
            final float cy0 = curr.getY(currIndex0);
            final float cx1 = curr.getX(currIndex1);
            final float cy1 = curr.getY(currIndex1);


            spanVector.set(cx1 - cx0, cy1 - cy0);

            final float pvx = px1 - px0;
            final float pvy = py1 - py0;
            prevSpanX = pvx;
            prevSpanY = pvy;

            final float cvx = cx1 - cx0;
            final float cvy = cy1 - cy0;
            spanX = cvx;
            spanY = cvy;

            // Focus is the midpoint of the two tracked pointers; for example, (100, 200) and (300,
            // 400) give (200, 300).
            focusX = cx0 + cvx * 0.5f;
            focusY = cy0 + cvy * 0.5f;

            final long currTime = curr.getEventTime();

            final long prevTime = prev.getEventTime();


            currPressure = curr.getPressure(currIndex0) + curr.getPressure(currIndex1);
            prevPressure = prev.getPressure(prevIndex0) + prev.getPressure(prevIndex1);



        } else {
            invalidGesture = true;
            if (inProgress) {
                listener.onScaleEnd(view, ScaleGestureDetector.this);
            }
            return;
        }
    }

    public float prevSpanX;
    public float prevSpanY;

    /**
     * Recycled events are set to null, so a later reset or update does not recycle them a second
     * time.
     */
    public void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
        invalidGesture = false;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getCurrentSpan() {
        if (cachedCurrentSpan == -1) {
            cachedCurrentSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
        }
        return cachedCurrentSpan;
    }

    public float getPrevSpan() {
        if (cachedPrevSpan == -1) {
            cachedPrevSpan = (float) Math.sqrt(prevSpanX * prevSpanX + prevSpanY * prevSpanY);
        }
        return cachedPrevSpan;
    }

    /**
     * Ratio of current to previous span; for example, 300 after 200 gives 1.5. In float division a
     * zero previous span gives infinity, or NaN when both spans are zero.
     */
    public float getScaleFactor() {
        if (cachedScaleFactor == -1) {

            cachedScaleFactor = getCurrentSpan() / getPrevSpan();

        }
        return cachedScaleFactor;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Returns the live vector, not a copy, so a caller that changes it, as angleBetween does by
     * normalizing, changes the detector's state until the next update.
     */
    public Vector2DBlend getSpanVector() {
        return spanVector;
    }
}
