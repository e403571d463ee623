package com.editor.tools;

import com.valrelin.bdayphotocake.PhotoFrameActivity;

/**
 * Hides the cake cell's progress bar once its thumbnail is set or has failed.
 */
public class CakeImageCallback extends ProgressBarCallback {

    public CakeImageCallback(PhotoFrameActivity.CakeAdapter adapter, PhotoFrameActivity.CakeAdapter.CakeViewHolder holder) {
        super(holder.progressBar);
    }
}
