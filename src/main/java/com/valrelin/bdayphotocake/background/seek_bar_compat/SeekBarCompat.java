package com.valrelin.bdayphotocake.background.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar of the blend panel. From API 21 on the platform draws its tinted track and thumb, so
 * it behaves as AppCompatSeekBar.
 */
public class SeekBarCompat extends AppCompatSeekBar {
    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by LayoutCallback when its work throws. The bar keeps the track it already has.
     */
    public static void onLayoutFailed() {
    }
}
