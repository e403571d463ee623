/*
 * Starts adding a sticker when its thumbnail is tapped. It asks Glide for the sticker at the
 * holder's current position and attaches a StickerLoadListener to receive the result.
 */
package com.valrelin.bdayphotocake;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.editor.tools.AppUtils;

public class StickerClickListener implements View.OnClickListener {
    public final PhotoFrameActivity.StickerAdapter.StickerViewHolder holder;

    public StickerClickListener(PhotoFrameActivity.StickerAdapter.StickerViewHolder holder,
                                PhotoFrameActivity.StickerAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        RequestBuilder<Drawable> request = Glide.with(this.holder.getAdapter().getActivity())
                .load(AppUtils.stickers[this.holder.getAdapterPosition()])
                .apply(new RequestOptions().placeholder(R.drawable.loadingsticker));
        StickerLoadListener listener = new StickerLoadListener(this);
        request.listener(listener);
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so submit decodes the sticker at its own
        // size rather than the thumbnail's size.
        request.submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
}
