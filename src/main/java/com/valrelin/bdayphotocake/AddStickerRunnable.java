/*
 * Runs on the UI thread once Glide has loaded a tapped sticker's image. It takes the bitmap out of
 * the loaded drawable and passes it to PhotoFrameActivity.addSticker, reaching the activity
 * through the listener's holder and adapter.
 */
package com.valrelin.bdayphotocake;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class AddStickerRunnable implements Runnable {
    public final StickerLoadListener loadListener;
    public final Object resource;

    public AddStickerRunnable(StickerLoadListener loadListener, Object resource) {
        this.loadListener = loadListener;
        this.resource = resource;
    }

    @Override
    public void run() {
        StickerLoadListener listener = this.loadListener;
        Drawable drawable = (Drawable) this.resource;
        try {
            // A resource that is not a BitmapDrawable throws ClassCastException, which the catch
            // turns into a toast. A null bitmap is skipped with no message.
            Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (originalBitmap != null) {
                PhotoFrameActivity.addSticker(listener.holder.holder.getAdapter().getActivity(), originalBitmap);
            }
        } catch (Exception e) {
            Toast.makeText(listener.holder.holder.getAdapter().getActivity().getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_LONG).show();
        }
    }
}
