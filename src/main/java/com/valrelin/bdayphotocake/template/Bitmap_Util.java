package com.valrelin.bdayphotocake.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Bitmap_Util {

    /**
     * A null or empty path returns null before the prefix check. Callers such as FrontBackModel
     * rely on this for unset paths.
     */
    public static Bitmap CreateAssestAndFilePathBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file:///android_asset/")) {
            return CreateAssestBitmap(context, path);
        }
        return CreateFilePathBitmap(path, -1);
    }

    public static Bitmap CreateAssestBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // AssetManager.open expects a path relative to the assets root, so the URI prefix is
        // removed. A path without the prefix is passed through unchanged.
        if (path.startsWith("file:///android_asset/")) {
            path = path.replaceFirst("file:///android_asset/", "");
        }
        try {
            InputStream in = context.getResources().getAssets().open(path);
            try {
                // decodeStream returns null for data it cannot decode, and that null is handed
                // back to the caller as the result.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return bitmap;
            } catch (Exception exc) {
                // A decode exception is printed, the stream is closed and null is returned. If
                // that close also fails, the Throwable branch tries to close once more and still
                // returns null.
                try {
                    exc.printStackTrace();
                    if (in == null) {
                        return null;
                    }
                    in.close();
                    return null;
                } catch (Throwable th) {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    th.printStackTrace();
                    return null;
                }
            }
        } catch (Throwable th) {
            // Reached when open itself fails, for example on a missing asset name, so no stream
            // needs closing here.
            th.printStackTrace();
            return null;
        }
    }



    /**
     * targetSize is the target length of the shorter side. When it is zero or negative the file
     * is decoded as is. Any failure to open or decode returns null.
     */
    public static Bitmap CreateFilePathBitmap(String path, int targetSize) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        try {
            // A missing or unreadable file throws here, goes to the outer catch and yields null.
            FileInputStream fileInputStream = new FileInputStream(file);
            if (targetSize > 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // read the image size only
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fileInputStream, null, opt);
                // The bounds-only pass has consumed the stream, and a FileInputStream cannot
                // rewind, so it is closed and a new one is opened below for the real decode.
                fileInputStream.close();
                // For a 4000x3000 file with targetSize 500 this gives 3000 / 500 = 6.
                // BitmapFactory rounds inSampleSize down to a power of two, so 4 is used and the
                // decode is 1000x750. The scaling step then brings the shorter side to 500.
                int sampleSize = Math.min(opt.outWidth, opt.outHeight) / targetSize;
                // A quotient below 2 means the shorter side is less than twice targetSize, so the
                // file is decoded at full resolution and only the matrix scaling below shrinks it.
                if (sampleSize >= 2) {
                    opt.inSampleSize = sampleSize;
                    opt.inDither = false;
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                opt.inJustDecodeBounds = false;
                fileInputStream = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(fileInputStream, null, opt);
                } catch (Throwable th) {
                    try {
                        fileInputStream.close();
                    } catch (Throwable closeError) {
                        closeError.printStackTrace();
                    }
                    throw th;
                }
                if (bitmap != null) {
                    try {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int shorterSide = Math.min(width, height);
                        if (shorterSide > targetSize) {
                            // For a decoded 1200x800 with targetSize = 500 the factor is 500 / 800 =
                            // 0.625, giving 750x500. Images whose shorter side is at or below
                            // targetSize are left unscaled.
                            float scale = (float) targetSize / shorterSide;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            // The filter flag is true, so scaling uses bilinear filtering. The new
                            // bitmap replaces the reference, while the sampled one is left to the
                            // garbage collector.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        }
                    } catch (Throwable th) {
                        // If scaling fails, the already decoded, unscaled bitmap is still
                        // returned.
                        th.printStackTrace();
                    }
                }
                try {
                    fileInputStream.close();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                return bitmap;
            }
            // Reached when targetSize is zero or negative. The stream is decoded once with default
            // options.
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            try {
                fileInputStream.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return bitmap;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
