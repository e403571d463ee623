package com.editor.tools;

import com.valrelin.bdayphotocake.PhotoFrameActivity;

/**
 * Hides the sticker cell's progress bar once its thumbnail is set or has failed.
 */
public class StickerImageCallback extends ProgressBarCallback {

    public StickerImageCallback(PhotoFrameActivity.StickerAdapter adapter, PhotoFrameActivity.StickerAdapter.StickerViewHolder holder) {
        super(holder.progressBar);
    }
}
