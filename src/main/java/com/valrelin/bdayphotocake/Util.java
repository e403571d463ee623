package com.valrelin.bdayphotocake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.valrelin.bdayphotocake.background.outline;
import com.valrelin.bdayphotocake.template.Bitmap_Util;

import java.io.InputStream;

/**
 * Bitmap and inflate helpers shared by the editors. The file-path decode and the inflate helper
 * are the ones in template.Bitmap_Util and background.outline.
 */
public class Util {

    /**
     * Decodes the picture at uri so that its longer side is at most maxSize pixels. Every caller
     * passes false for the last argument. An unreadable uri returns null.
     */
    public static Bitmap CreateURIBitmap(Context context, Uri uri, int maxSize, boolean z) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opt);
            in.close();
            int sample = 1;
            while (Math.max(opt.outWidth, opt.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer <= maxSize) {
                return bitmap;
            }
            float scale = (float) maxSize / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            return scaled;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Scales by the smaller of width / w and height / h, so the result fits the box with its aspect
     * kept (it may be enlarged). The result is always a new bitmap: callers recycle the source.
     * A null input returns null.
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap resized = Bitmap.createBitmap(Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        new Canvas(resized).drawBitmap(bitmap, matrix, paint);
        return resized;
    }

    public static Bitmap CreateFilePathBitmap(String path, int targetSize) {
        return Bitmap_Util.CreateFilePathBitmap(path, targetSize);
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return outline.inflateView(parent, layoutId, root, attachToRoot);
    }
}
