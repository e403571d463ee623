/*
 * Places one bitmap through a single Matrix that drawing and touch handling share. onDraw draws
 * the bitmap through it and, in edit mode, the border and two handles at its mapped corners.
 * onTouchEvent changes it with post-translate, post-scale and post-rotate calls. The first draw or
 * touch after setBitmap sets a starting placement once the view has a size. Each touch event
 * remaps the four corners first, so handle hits and the rotation center follow the latest matrix,
 * and the last-sample fields make each move apply only the change since the previous one.
 */
package com.valrelin.bdayphotocake.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-size overlay holding one sticker bitmap that can be moved (one finger), scaled and
 * rotated (two fingers, or the bottom-right handle). In edit mode it draws a border, a delete
 * handle (top left, calls onDeleteClick) and the scale/rotate handle. A touch that starts off the
 * sticker is not taken, so it reaches the views below.
 */
public class StickerView extends View {
    /**
     * Gesture modes: NONE ignores moves, DRAG follows one pointer, PINCH scales and rotates around
     * two pointers' midpoint, HANDLE scales and rotates around the center while the bottom-right
     * handle is dragged.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, HANDLE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /**
     * Mapped corners as x,y pairs: top-left, top-right, bottom-right, bottom-left. Indexes 0/1
     * hold the delete handle and 4/5 the scale/rotate handle. Valid only after mapCorners.
     */
    private final float[] corners = new float[8];
    private int mode = NONE;
    /**
     * The previous sample of the gesture: the pointer position for DRAG, and the distance and
     * angle in degrees for PINCH and HANDLE.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the next draw or touch reset the matrix to the centered start,
        // which drops all earlier moves.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The first placement puts the sticker in the middle, its longer side half the view's shorter
     * side.
     */
    private void placeIfNeeded() {
        // Before layout the width or height is 0, so placed stays false and a later call tries
        // again.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 400x200 bitmap give scale 1080/2/400 = 1.35, so the
        // sticker is 540x270, offset by 270 and (1920-270)/2 = 825.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    private void mapCorners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        placeIfNeeded();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        mapCorners();
        for (int i = 0; i < 4; i++) {
            // j wraps from 3 to 0, which closes the outline with the bottom-left to top-left edge.
            int j = (i + 1) % 4;
            canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], borderPaint);
        }
        float markHalf = handleRadius / 2;
        canvas.drawCircle(corners[0], corners[1], handleRadius, deletePaint);
        canvas.drawLine(corners[0] - markHalf, corners[1] - markHalf, corners[0] + markHalf, corners[1] + markHalf, markPaint);
        canvas.drawLine(corners[0] - markHalf, corners[1] + markHalf, corners[0] + markHalf, corners[1] - markHalf, markPaint);
        canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
        canvas.drawLine(corners[4] - markHalf, corners[5] - markHalf, corners[4] + markHalf, corners[5] + markHalf, markPaint);
    }

    private boolean onHandle(float x, float y, int corner) {
        // The hit area is 1.5 times the drawn radius, for example 36 px around a 24 px handle at
        // density 2.
        return Math.hypot(x - corners[2 * corner], y - corners[2 * corner + 1]) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // The touch is mapped back into bitmap space, so rotation and scale are followed exactly.
        // A matrix that cannot be inverted, such as one scaled to zero, counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private float centerX() {
        // The midpoint of the top-left/bottom-right diagonal, which is the sticker's center under
        // any scale or rotation.
        return (corners[0] + corners[4]) / 2;
    }

    private float centerY() {
        return (corners[1] + corners[5]) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        placeIfNeeded();
        mapCorners();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first, so it wins where it overlaps the bitmap. Mode
                // NONE makes the rest of that gesture do nothing.
                if (inEdit && onHandle(x, y, 0)) {
                    mode = NONE;
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && onHandle(x, y, 2)) {
                    mode = HANDLE;
                    lastDistance = (float) Math.hypot(x - centerX(), y - centerY());
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
                    return true;
                }
                // Returning false on a down means this view gets no further events of that
                // gesture.
                if (!onBitmap(x, y)) {
                    mode = NONE;
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                if (operationListener != null) {
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns an ongoing drag or handle gesture into a pinch. A third
                // finger changes nothing.
                if (mode != NONE && event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    lastAngle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    float angle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
                    float px = (event.getX(0) + event.getX(1)) / 2, py = (event.getY(0) + event.getY(1)) / 2;
                    // Scaling is skipped when the last distance was 0, which would divide by zero;
                    // rotation still applies. Example: a distance going from 100 to 150 scales by
                    // 1.5.
                    if (lastDistance > 0) {
                        matrix.postScale(distance / lastDistance, distance / lastDistance, px, py);
                    }
                    // atan2 wraps at ±180°, so crossing that point gives a change near 360°, which
                    // draws the same as the small turn.
                    matrix.postRotate(angle - lastAngle, px, py);
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (mode == HANDLE) {
                    float cx = centerX(), cy = centerY();
                    float distance = (float) Math.hypot(x - cx, y - cy);
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
                    if (lastDistance > 0) {
                        matrix.postScale(distance / lastDistance, distance / lastDistance, cx, cy);
                    }
                    matrix.postRotate(angle - lastAngle, cx, cy);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the sticker goes on dragging it.
                if (mode == PINCH) {
                    // The lifted finger is at the action index, so the other of the first two
                    // pointers becomes the drag reference, and the sticker does not jump.
                    int rest = event.getActionIndex() == 0 ? 1 : 0;
                    mode = DRAG;
                    lastX = event.getX(rest);
                    lastY = event.getY(rest);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return mode != NONE;
    }
}
