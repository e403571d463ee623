/*
 * One-shot global-layout listener that runs a Callable after a view's next layout pass, then logs
 * any exception and reports it to SeekBarCompat instead of letting it escape.
 */
package com.valrelin.bdayphotocake.background.seek_bar_compat;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Callable;

public final class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final Callable callable;

    public LayoutCallback(View view, Callable callable) {
        this.view = view;
        this.callable = callable;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes the callable run once, not again on every later layout pass.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        try {
            this.callable.call();
        } catch (Exception e) {
            SeekBarCompat.onLayoutFailed();
            String message = e.toString();
            Log.e("SeekBarCompat", "onGlobalLayout " + message);
        }

    }
}
