/*
 * Receives Glide's result for a tapped sticker and posts an AddStickerRunnable to the activity's
 * UI thread, because addSticker changes views.
 */
package com.valrelin.bdayphotocake;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class StickerLoadListener implements RequestListener {
    public final StickerClickListener holder;

    public StickerLoadListener(StickerClickListener holder) {
        this.holder = holder;
    }


    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        this.holder.holder.getAdapter().getActivity().runOnUiThread(new AddStickerRunnable(this, resource));
        // Returning false lets Glide also complete its own target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // A failed load adds no sticker and shows no message.
        return false;
    }
}
