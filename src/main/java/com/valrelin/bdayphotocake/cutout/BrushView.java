/*
 * Image view that draws a brush cursor over its image: a red dot at (centerX, centerY) plus, by
 * mode, a yellow stroked ring or a red crosshair raised above that point. In mode 0 it draws no
 * cursor. Sizes are fixed multiples of the screen density, set in the constructor. Each onDraw
 * reads the public fields and mode as they stand.
 */
package com.valrelin.bdayphotocake.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class BrushView extends AppCompatImageView {
    public int ringMode = 1;
    public int mode = 1;
    public int ringAlpha = 200;
    public float centerX;
    public float centerY;
    public float crossHalfSize;
    public float ringOffset;
    public float dotRadius;
    public final float crossOffset;
    public float ringRadius;
    public DisplayMetrics displayMetrics;
    public int density;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.displayMetrics = this.getResources().getDisplayMetrics();
        // Density is truncated to an int, so 2.75 gives 2 and every size below scales by 2. A
        // density below 1 gives 0 and collapses all sizes to zero.
        this.density = (int) this.displayMetrics.density;
        this.centerX = 166 * this.density;
        this.centerY = 200 * this.density;
        this.crossHalfSize = this.density * 33;
        this.ringOffset = this.density * 100;
        this.dotRadius = this.density * 3;
        this.crossOffset = this.density * 66;
        this.ringRadius = this.crossHalfSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.restore();
        if (this.mode != 0) {
            // Dot at the touch point
            if (this.ringOffset > 0.0F || this.mode == 2) {
                Paint dotPaint = new Paint();
                dotPaint.setColor(Color.argb(255, 255, 0, 0));
                dotPaint.setAntiAlias(true);
                canvas.drawCircle(this.centerX, this.centerY, this.dotRadius, dotPaint);
            }
            // ringMode defaults to 1, so mode 1 draws the ring. Any mode other than 0, ringMode or
            // 2 draws at most the dot.
            if (this.mode == this.ringMode) {
                // Brush ring drawn above the touch point
                Paint ringPaint = new Paint();
                ringPaint.setColor(Color.argb(this.ringAlpha, 255, 255, 0));
                ringPaint.setAntiAlias(true);
                ringPaint.setStrokeWidth(this.density * 3);
                ringPaint.setStyle(Paint.Style.STROKE);
                // With density 2, the ring's centre sits 200 px above the dot and its radius is 66
                // px.
                canvas.drawCircle(this.centerX, this.centerY - this.ringOffset, this.ringRadius, ringPaint);
            } else if (this.mode == 2) {
                // Crosshair drawn above the touch point
                Paint crossPaint = new Paint();
                crossPaint.setColor(Color.argb(this.ringAlpha, 255, 0, 0));
                crossPaint.setStyle(Paint.Style.STROKE);
                crossPaint.setStrokeWidth(this.density * 4);
                crossPaint.setAntiAlias(true);
                // This replaces the width of 4 * density set just above, so the crosshair strokes
                // are one density unit wide.
                crossPaint.setStrokeWidth(this.density);
                float crossY = this.centerY - this.crossOffset;
                canvas.drawLine(this.centerX - this.crossHalfSize, crossY, this.centerX + this.crossHalfSize, crossY, crossPaint);
                // The vertical arm spans crossHalfSize above and below crossY, so the two lines
                // cross at (centerX, crossY).
                canvas.drawLine(this.centerX, this.centerY - this.crossHalfSize - this.crossOffset, this.centerX, this.centerY + this.crossHalfSize - this.crossOffset, crossPaint);
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
