package com.valrelin.bdayphotocake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

/**
 * A piece of text placed over the picture: one line in the chosen typeface and colour, on an
 * optional rounded background (colour 0 = none). The view fills its parent and draws the text at
 * its own position, centred at first. It is its own touch listener: a touch that starts on the
 * text selects it (thin border) and drags it; a touch elsewhere clears the border and is not taken. ACTION_CANCEL, which
 * the hosts send before saving, ends the drag and clears the selection.
 */
public class TextStickerView extends View implements View.OnTouchListener {
    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float padding;
    private int backTextColor;
    private boolean placed, selected, dragging;
    private float centerX, centerY, lastX, lastY;

    public TextStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        padding = 8 * density;
        textPaint.setTextSize(32 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.GRAY);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTypefaceN(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setBackTextColor(int color) {
        backTextColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    private void measureBox() {
        if (!placed && getWidth() > 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
            placed = true;
        }
        float halfWidth = textPaint.measureText(text) / 2 + padding;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float halfHeight = (fm.descent - fm.ascent) / 2 + padding;
        box.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureBox();
        if (backTextColor != 0) {
            backPaint.setColor(backTextColor);
            canvas.drawRoundRect(box, padding, padding, backPaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, textPaint);
        if (selected) {
            canvas.drawRect(box, borderPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                measureBox();
                if (!box.contains(event.getX(), event.getY())) {
                    selected = false;
                    invalidate();
                    return false;
                }
                selected = true;
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                selected = false;
                invalidate();
                return true;
        }
        return dragging;
    }
}
