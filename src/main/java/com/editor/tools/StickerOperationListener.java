package com.editor.tools;

import com.valrelin.bdayphotocake.PhotoFrameActivity;
import com.valrelin.bdayphotocake.sticker.StickerView;

/**
 * Sticker handles of PhotoFrameActivity: delete takes the sticker off the canvas, a touch makes it
 * the one in edit, and top moves it to the end of stickerViews.
 */
public class StickerOperationListener implements StickerView.OperationListener {
    public final PhotoFrameActivity activity;
    public final StickerView stickerView;

    public StickerOperationListener(PhotoFrameActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
    }

    @Override
    public void onDeleteClick() {
        activity.stickerViews.remove(stickerView);
        activity.canvasLayout.removeView(stickerView);
    }

    @Override
    public void onEdit(StickerView stickerView) {
        activity.editingView.setInEdit(false);
        activity.editingView = stickerView;
        activity.editingView.setInEdit(true);
    }

    @Override
    public void onTop(StickerView stickerView) {
        int position = activity.stickerViews.indexOf(stickerView);
        if (position != activity.stickerViews.size() - 1) {
            activity.stickerViews.add(activity.stickerViews.remove(position));
        }
    }
}
