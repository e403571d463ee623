/*
 * Shows a photo between a background bitmap and an overlay bitmap, lets the user drag, pinch-scale
 * and twist the photo, and renders the same layers into an output bitmap. The background and the
 * overlay share one fit matrix, baseMatrix. The photo uses a TransformState whose matrix gathers
 * the gestures and whose tracked center point is the pivot for scaling and rotation. setBitmap and
 * setBackgrounds set needsLayout so that onLayout refits every layer to the view, which also
 * discards earlier gestures. renderBitmap reuses the on-screen matrices, scaled by the
 * output-to-view ratio, so the export matches the screen.
 */
package com.valrelin.bdayphotocake.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.View;

import com.valrelin.bdayphotocake.GeneralValues;

public class TemplateView extends View {

    /**
     * Drawn in this order: background at the bottom, the movable photo, then the overlay on top.
     */
    private Bitmap background, bitmap, overlay;
    /**
     * Maps background or overlay pixels to view pixels; onLayout fills it from the background if
     * present, otherwise from the overlay.
     */
    private Matrix baseMatrix;
    private FitMatrixUtil.ScaleType scaleType = FitMatrixUtil.ScaleType.CENTER_INSIDE;
    private TransformState transform;
    private boolean backgroundTransparent = false;
    /**
     * Pointer positions, finger spacing and finger angle from the previous touch event, so each
     * move applies only the change since then.
     */
    private float lastX, lastY, lastX2, lastY2, lastSpacing, lastAngle;
    /**
     * pointerUp and multiTouch make the next move event only record a new baseline, so lifting or
     * adding a finger does not make the photo jump.
     */
    private boolean pointerUp = false, multiTouch = false, needsLayout = false;
    TemplateMakerActivity mContext;

    public TemplateView(Context context) {
        super(context);
        // The cast requires the context to be a TemplateMakerActivity; any other Context throws
        // ClassCastException here.
        mContext = (TemplateMakerActivity) context;
        initState();
    }

    private float angleBetween(float x2, float y2, float x1, float y1) {
        // The reference point (2*x2, y2) lies on the horizontal through the first finger, so the
        // result is the angle of the line between the fingers. For example, fingers at (100,100)
        // and (200,200) give +45. If x2 is 0 the reference equals the vertex and the result is 0.
        return angleFromPoints(x2, y2, 2 * x2, y2, x1, y1);
    }

    private float angleFromPoints(float x1, float y1, float x2, float y2, float x3, float y3) {
        float[] p1 = {x1, y1};// vertex
        float[] p2 = {x2, y2};// reference point on the same horizontal line
        float[] p3 = {x3, y3};// moving point

        return angleAtVertex(p2, p3, p1);
    }

    // signed angle in degrees from P1 to P2, measured at vertex
    public float angleAtVertex(float[] P1, float[] P2, float[] vertex) {
        // Both vectors are taken relative to the vertex, so only their directions matter.
        float[] vector1 = {P1[0] - vertex[0], P1[1] - vertex[1]};
        float[] vector2 = {P2[0] - vertex[0], P2[1] - vertex[1]};

        float dotProduct = vector1[0] * vector2[0] + vector1[1] * vector2[1];
        float lengths = (float) (Math.sqrt(vector1[0] * vector1[0] + vector1[1] * vector1[1])
                * Math.sqrt(vector2[0] * vector2[0] + vector2[1] * vector2[1]));
        // Returns 0 when either point coincides with the vertex, because the acos step would
        // divide by zero.
        if (lengths == 0) {
            return 0;
        }
        // acos gives 0 to 180 degrees, and the cross product's sign below extends this to -180 to
        // 180.
        float calculatedAngle = (float) (Math.acos(dotProduct / lengths) * 180.0 / Math.PI);

        /*
            Use the cross product of the two vectors to decide the direction of the angle.
         */
        float crossProduct = vector1[0] * vector2[1] - vector1[1] * vector2[0];
        return crossProduct < 0 ? -calculatedAngle : calculatedAngle;
    }

    public float distance(float x1, float y1, float x2, float y2) {
        float xDis = x1 - x2;
        float yDis = y1 - y2;
        return (float) Math.sqrt((xDis * xDis) + (yDis * yDis));
    }

    private void translateBy(float dx, float dy) {
        transform.translate(dx, dy);
        invalidate();
    }

    private void scaleBy(float sx, float sy, float px, float py) {
        transform.scale(sx, sy, px, py);
        invalidate();
    }

    private void rotateBy(float deg, float px, float py) {
        transform.rotate(deg, px, py);
        invalidate();
    }

    private void initState() {
        baseMatrix = new Matrix();
        transform = new TransformState();
    }


    /**
     * Builds a gray and white checkerboard the size of the view, which stands in on screen when no
     * background is given. It returns null before the view has a size.
     */
    private Bitmap getTransparentBg() {
        if (getWidth() > 0 && getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(bmp);

            Paint paint = new Paint();
            int blockSize = GeneralValues.GetDisplayDensity(getContext(), 8f);
            // The +1 covers the partly visible last column and row when the size is not a multiple
            // of blockSize.
            for (int i = 0; i < (getWidth() / blockSize) + 1; i++) {
                for (int j = 0; j < (getHeight() / blockSize) + 1; j++) {
                    float left = i * blockSize;
                    float right = (left + blockSize);
                    float top = j * blockSize;
                    float bottom = (top + blockSize);
                    // A cell is gray when i and j have the same parity, which alternates the
                    // colors in both directions.
                    if ((i % 2 != 0 && j % 2 != 0) || (i % 2 == 0 && j % 2 == 0))
                        paint.setColor(Color.GRAY);
                    else paint.setColor(Color.WHITE);
                    bgCanvas.drawRect(left, top, right, bottom, paint);
                }
            }
            return bmp;
        }
        return null;
    }

    public Bitmap exportDefault() {
        // The shorter side of the export gets this base size. A 1080x720 view gives 1620x1080, and
        // a 720x1280 view gives 1080x1920.
        int width = GeneralValues.isLowMemoryDevice(getContext()) ? 720 : 1080;

        // Needs a laid-out view with nonzero height, because the ratio divides by getHeight().
        float aspectRatio = getWidth() * 1f / getHeight();

        int height;
        if (aspectRatio > 1) {
            height = width;
            // Compound assignment to an int truncates the scaled width toward zero.
            width *= aspectRatio;
        } else {
            height = (int) (width / aspectRatio);
        }

        return renderBitmap(width, height);
    }

    public Bitmap renderBitmap(int bitmapWidth, int bitmapHeight) {
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(result);

        // setup our paint with our selected bitmap filter settings
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, whatever the
        // paint flags are.
        bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        bitmapCanvas.drawColor(Color.TRANSPARENT);

        // Ratios from view pixels to output pixels. Each layer's bitmap-to-view matrix is
        // post-scaled by them, so positions keep their relative place.
        float widthRatio = bitmapWidth * 1f / getWidth();
        float heightRatio = bitmapHeight * 1f / getHeight();
        // Background and overlay keep their on-screen fit, scaled like the photo to output pixels.
        Matrix baseToOutput = new Matrix(baseMatrix);
        baseToOutput.postScale(widthRatio, heightRatio);

        // The generated checkerboard is skipped, so a transparent background stays transparent in
        // the exported bitmap.
        if (!backgroundTransparent && background != null)
            bitmapCanvas.drawBitmap(background, baseToOutput, paint);

        if (bitmap != null) {
            // Copied before scaling so the on-screen transform is left unchanged.
            Matrix matrix = transform.getMatrix();
            Matrix matrixToOutput = new Matrix();
            matrixToOutput.set(matrix);
            matrixToOutput.postScale(widthRatio, heightRatio);
            bitmapCanvas.drawBitmap(bitmap, matrixToOutput, paint);
        }
        if (overlay != null)
            bitmapCanvas.drawBitmap(overlay, baseToOutput, paint);
        return result;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // Records the bitmap's own center (width/2, height/2). Its mapped position becomes the
            // pivot for pinch scaling and rotation.
            transform.setCenter(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // Forces onLayout to refit even if the view size did not change; requestLayout only starts
        // the layout pass.
        needsLayout = true;
        requestLayout();
        invalidate();
    }

    public void setBackgrounds(Bitmap mBackground, Bitmap mOverlay) {
        background = mBackground;
        overlay = mOverlay;

        // With no background, the checkerboard is shown on screen and backgroundTransparent keeps
        // it out of exports.
        if (mBackground == null) {
            backgroundTransparent = true;
            background = getTransparentBg();
        } else backgroundTransparent = false;

        needsLayout = true;
        requestLayout();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (background != null && !background.isRecycled() && baseMatrix != null)
            canvas.drawBitmap(background, baseMatrix, null);

        if (bitmap != null && !bitmap.isRecycled() && transform != null)
            canvas.drawBitmap(bitmap, transform.getMatrix(), null);

        if (overlay != null && !overlay.isRecycled() && baseMatrix != null)
            canvas.drawBitmap(overlay, baseMatrix, null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs when the size changed or after new bitmaps were set. It replaces the photo
        // transform, so earlier pans, zooms and rotations are lost.
        if (changed || needsLayout) {


            if (bitmap != null && !bitmap.isRecycled()) {
                // Fits the photo with CENTER_INSIDE, then shrinks it to 80% around its mapped
                // center, which leaves a margin.
                Matrix scaleMatrix = FitMatrixUtil.computeFitMatrix(scaleType, getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
                transform.setMatrix(scaleMatrix);
                float[] centerPts = transform.getPoints();
                transform.scale(.8f, .8f, centerPts[0], centerPts[1]);
            }

            if (background != null && !background.isRecycled())
                baseMatrix.set(FitMatrixUtil.computeFitMatrix(scaleType, getWidth(), getHeight(), background.getWidth(), background.getHeight()));
            else if (overlay != null && !overlay.isRecycled())
                baseMatrix.set(FitMatrixUtil.computeFitMatrix(scaleType, getWidth(), getHeight(), overlay.getWidth(), overlay.getHeight()));

            needsLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The masked action strips the pointer index, so secondary-finger events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                mContext.clearCurrentEdit();
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                lastX = ev.getX(0);
                lastY = ev.getY(0);
                lastX2 = ev.getX(1);
                lastY2 = ev.getY(1);
                mContext.clearCurrentEdit();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pointerUp = true;
                break;

            case MotionEvent.ACTION_UP:
                return true;

            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    mContext.clearCurrentEdit();
                    float x1 = ev.getX(0), y1 = ev.getY(0), x2 = ev.getX(1), y2 = ev.getY(1);
                    float currentSpacing = distance(x1, y1, x2, y2);
                    float currentAngle = angleBetween(x1, y1, x2, y2);

                    float[] center = transform.getPoints();
                    float cx = center[0];
                    float cy = center[1];

                    // The first two-finger move after a finger is added or lifted only stores the
                    // spacing and angle. Later moves scale by the spacing ratio (200 to 300 pixels
                    // gives 1.5) and rotate by the angle change, both around the photo's mapped
                    // center.
                    if (!pointerUp && !multiTouch) {
                        if (lastSpacing > 0f) {
                            float scale = currentSpacing / lastSpacing;
                            scaleBy(scale, scale, cx, cy);
                        }
                        // A previous angle of exactly 0 is treated as no baseline, so no rotation
                        // is applied for that step.
                        if (lastAngle != 0) {
                            float angle = currentAngle - lastAngle;
                            rotateBy(angle, cx, cy);
                        }
                        lastSpacing = currentSpacing;
                        lastAngle = currentAngle;
                        lastX = x1;
                        lastY = y1;
                        lastX2 = x2;
                        lastY2 = y2;
                    }
                    pointerUp = false;
                    multiTouch = false;
                    lastSpacing = currentSpacing;
                    lastAngle = currentAngle;
                    lastX = x1;
                    lastY = y1;
                    lastX2 = x2;
                    lastY2 = y2;
                } else {
                    float x = ev.getX(), y = ev.getY();
                    // After a finger is lifted, lastX and lastY may belong to the other finger, so
                    // the first one-finger move only resets them.
                    if (pointerUp) {
                        pointerUp = false;
                    } else {
                        // Dragging moves the photo at 65% of finger speed.
                        translateBy((x - lastX) * .65f, (y - lastY) * .65f);
                    }
                    lastX = x;
                    lastY = y;
                    mContext.clearCurrentEdit();
                }
                return true;
        }
        return true;
    }

    static class FitMatrixUtil {
        enum ScaleType {CENTER, CENTER_INSIDE, CENTER_CROP}

        /**
         * Example for a 1080x720 view and a 2000x1000 bitmap: CENTER_INSIDE uses
         * s=min(0.54,0.72)=0.54 and offset (0,90). CENTER_CROP uses s=0.72 and offset (-180,0).
         * CENTER only centers the bitmap, with no scaling.
         */
        public static Matrix computeFitMatrix(ScaleType scaleType,
                                              float viewWidth, float viewHeight, float dw, float dh) {
            Matrix matrix = new Matrix();
            if (scaleType == ScaleType.CENTER) {
                // Center bitmap in view, no scaling.
                float dx = Math.round((viewWidth - dw) * 0.5f);
                float dy = Math.round((viewHeight - dh) * 0.5f);
                matrix.setTranslate(dx, dy);
            } else {
                float s;
                if (scaleType == ScaleType.CENTER_INSIDE) {
                    s = Math.min(viewWidth / dw, viewHeight / dh);
                } else if (scaleType == ScaleType.CENTER_CROP) {
                    s = Math.max(viewWidth / dw, viewHeight / dh);
                } else {
                    s = 0;
                }

                matrix.setScale(s, s);
                float dx = Math.round((viewWidth - dw * s) * 0.5f);
                float dy = Math.round((viewHeight - dh * s) * 0.5f);
                matrix.postTranslate(dx, dy);
            }

            return matrix;
        }
    }

    /**
     * Keeps the photo's matrix together with the on-screen position of one tracked source point,
     * the photo's center. That position is recomputed after each change.
     */
    class TransformState {
        private Matrix matrix;
        private float[] srcPoints, dstPoints;

        TransformState() {
            matrix = new Matrix();
            srcPoints = new float[2];
            dstPoints = new float[2];
        }

        private void applyMatrix() {
            matrix.mapPoints(dstPoints, srcPoints);
        }

        public void translate(float dx, float dy) {
            // Post operations act in view coordinates after the existing transform, so a gesture
            // moves the photo as the user sees it.
            matrix.postTranslate(dx, dy);
            applyMatrix();
        }

        public void scale(float sx, float sy, float px, float py) {
            matrix.postScale(sx, sy, px, py);
            applyMatrix();
        }

        public void rotate(float degs, float px, float py) {
            matrix.postRotate(degs, px, py);
            applyMatrix();
        }

        /**
         * Only sets the source point; the mapped point is updated at the next matrix change, as in
         * onLayout's setMatrix.
         */
        public void setCenter(int left, int top, int right, int bottom) {
            srcPoints[0] = 0.5f * (right + left);
            srcPoints[1] = 0.5f * (bottom + top);
        }

        public void setMatrix(Matrix m) {
            // A null matrix leaves the current transform unchanged.
            if (m != null) {
                matrix.set(m);
                applyMatrix();
            }
        }

        /**
         * Returns the internal array, not a copy, so its values change with later transforms;
         * callers copy them into locals before transforming.
         */
        public float[] getPoints() {
            return dstPoints;
        }

        public Matrix getMatrix() {
            return matrix;
        }
    }
}
