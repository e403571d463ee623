/*
 * Glide bitmap transformation that scales an image uniformly until its larger side equals size,
 * keeping the aspect ratio. The requested outWidth and outHeight play no part. The size enters
 * equals, hashCode and the disk cache key, so Glide treats transformations of different sizes as
 * distinct and ones of equal size as the same.
 */
package com.valrelin.bdayphotocake.cutout;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GlideImageTransformation extends BitmapTransformation {

    public static final byte[] ID_BYTES = "com.bumptech.glide.transformations.GlideImageTransformation".getBytes(StandardCharsets.UTF_8);
    public int size;

    public GlideImageTransformation(int size) {
        this.size = size;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The fixed id and size are hashed, so each size has its own cache key.
        messageDigest.update(ID_BYTES);
        // The size is written as four big-endian bytes after the id.
        messageDigest.update(ByteBuffer.allocate(4).putInt(size).array());
    }

    @Override
    public Bitmap transform(BitmapPool bitmapPool, Bitmap source, int outWidth, int outHeight) {
        Bitmap newBitmap = source;
        try {
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            float scaleWidth = size / (float) srcWidth;
            float scaleHeight = size / (float) srcHeight;
            // The smaller ratio makes both sides fit within size. For an 800x400 source with size
            // 200, the ratios are 0.25 and 0.5, so 0.25 is used and the result is 200x100. A
            // smaller source is scaled up the same way.
            float scaleFactor = Math.min(scaleWidth, scaleHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            newBitmap = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);

        } catch (NullPointerException ignore) {
        }
        return newBitmap;
    }

    @Override
    public boolean equals(Object obj) {
        // Instances of the same size compare equal, matching the hash code and cache key.
        return obj instanceof GlideImageTransformation && ((GlideImageTransformation) obj).size == size;
    }

    @Override
    public int hashCode() {
        // The fixed offset plus size gives equal instances equal hash codes, consistent with
        // equals.
        return -1586319231 + size;
    }
}
