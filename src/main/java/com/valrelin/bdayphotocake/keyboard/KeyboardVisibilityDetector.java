package com.valrelin.bdayphotocake.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Layout listener for the activity's content view: the keyboard counts as open when the window's
 * visible frame is shorter than the root view by more than 15 % of its height (the window is
 * resized for the keyboard). The listener hears only changes of that state.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    private final KeyboardVisibilityEventListener listener;
    private boolean lastState;

    public KeyboardVisibilityDetector(View contentView, KeyboardVisibilityEventListener listener) {
        this.contentView = contentView;
        this.listener = listener;
        this.lastState = isOpen();
    }

    private boolean isOpen() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int rootHeight = contentView.getRootView().getHeight();
        return rootHeight - r.height() - location[1] > rootHeight * 0.15;
    }

    @Override
    public void onGlobalLayout() {
        boolean open = isOpen();
        if (open != lastState) {
            lastState = open;
            listener.onVisibilityChanged(open);
        }
    }
}
