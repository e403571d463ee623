/*
 * Draws a seek bar track in two steps. First it fills the whole bounds with the background colour,
 * then it draws a thin horizontal bar in the progress colour, centred vertically and inset from
 * both ends. The bar's thickness comes from the one_dp dimension resource, read once in the
 * constructor.
 */
package com.valrelin.bdayphotocake.background.seek_bar_compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.valrelin.bdayphotocake.R;

public final class SeekBarBackgroundDrawable extends Drawable {
    public final Paint progressPaint;
    public final Paint backgroundPaint;
    public final float startInset;
    public final float endInset;
    public final float barHeight;

    @Override
    public int getOpacity() {
        // Always reports OPAQUE, whatever the colours. The setAlpha and setColorFilter overrides
        // below do nothing, so neither changes drawing.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            Intrinsics.throwParameterIsNullException("canvas");
            throw null;
        } else {
            canvas.drawRect(this.getBounds().left, this.getBounds().top, this.getBounds().right, this.getBounds().bottom, this.backgroundPaint);
            // Example: bounds 0,0,200,40, insets 10 and 10 and barHeight 2 give a bar from x 10 to
            // 190 and y 19 to 21.
            canvas.drawRect(this.getBounds().left + this.startInset, this.getBounds().centerY() - this.barHeight / 2.0f, this.getBounds().right - this.endInset, this.barHeight / 2.0f + this.getBounds().centerY(), this.progressPaint);
        }
    }

    public SeekBarBackgroundDrawable(Context context, int progressColor, int backgroundColor, float startInset, float endInset) {
        super();
        this.progressPaint = new Paint();
        this.backgroundPaint = new Paint();
        this.startInset = startInset;
        this.endInset = endInset;
        this.progressPaint.setColor(progressColor);
        this.backgroundPaint.setColor(backgroundColor);
        this.barHeight = context.getResources().getDimension(R.dimen.one_dp);
    }

}
