package com.editor.tools;

import com.valrelin.bdayphotocake.PhotoFrameActivity;

/**
 * Hides the frame cell's progress bar once its thumbnail is set or has failed.
 */
public class FrameImageCallback extends ProgressBarCallback {

    public FrameImageCallback(PhotoFrameActivity.FrameAdapter adapter, PhotoFrameActivity.FrameAdapter.FrameViewHolder holder) {
        super(holder.progressBar);
    }
}
