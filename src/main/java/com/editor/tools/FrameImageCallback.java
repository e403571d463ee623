package com.editor.tools;

import android.view.View;

import com.squareup.picasso.Callback;
import com.valrelin.bdayphotocake.PhotoFrameActivity;

/**
 * Hides the cell's progress bar once Picasso has set the thumbnail, or has given up on it.
 */
public class FrameImageCallback implements Callback {
    public final PhotoFrameActivity.FrameAdapter.FrameViewHolder holder;

    public FrameImageCallback(PhotoFrameActivity.FrameAdapter adapter, PhotoFrameActivity.FrameAdapter.FrameViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
