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
     * Asset URIs are read through the asset manager; any other path is decoded from the file
     * system at full size (-1 disables scaling). A null or empty path returns null.
     */
    public static Bitmap CreateAssestAndFilePathBitmap(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (str.startsWith("file:///android_asset/")) {
            return CreateAssestBitmap(context, str);
        }
        return CreateFilePathBitmap(str, -1);
    }

    /**
     * The asset prefix is stripped so the rest is a path relative to the assets folder. A missing
     * asset or any decode error prints the stack trace and returns null.
     */
    public static Bitmap CreateAssestBitmap(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (str.startsWith("file:///android_asset/")) {
            str = str.replaceFirst("file:///android_asset/", "");
        }
        try {
            InputStream open = context.getResources().getAssets().open(str);
            try {
                Bitmap decodeStream = BitmapFactory.decodeStream(open);
                if (open != null) {
                    try {
                        open.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return decodeStream;
            } catch (Exception exc) {
                try {
                    exc.printStackTrace();
                    if (open == null) {
                        return null;
                    }
                    open.close();
                    return null;
                } catch (Throwable th3) {
                    if (open != null) {
                        try {
                            open.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                    th3.printStackTrace();
                    return null;
                }
            }
        } catch (Throwable th4) {
            th4.printStackTrace();
            return null;
        }
    }



    /**
     * i is the target length of the shorter side. When i is zero or negative the file is decoded
     * as is. Any failure to open or decode returns null.
     */
    public static Bitmap CreateFilePathBitmap(String str, int i) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        File file = new File(str);
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            if (i > 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // read the image size only
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fileInputStream, null, opt);
                fileInputStream.close();
                // Shorter side divided by the target, using integer division: 2000 / 500 = 4.
                // Below 2 no sampled decode is set up.
                int min = Math.min(opt.outWidth, opt.outHeight) / i;
                if (min >= 2) {
                    opt.inSampleSize = min;
                    opt.inDither = false;
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                opt.inJustDecodeBounds = false;
                // A new stream is opened because the bounds-only decode has already consumed the
                // first one.
                fileInputStream = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(fileInputStream, null, opt);
                } catch (Throwable th) {
                    try {
                        fileInputStream.close();
                    } catch (Throwable th2) {
                        th2.printStackTrace();
                    }
                    // Rethrown so the outer catch prints it and returns null.
                    throw th;
                }
                if (bitmap != null) {
                    try {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int min2 = Math.min(width, height);
                        if (min2 > i) {
                            // For a decoded 1200x800 with i = 500 the factor is 500 / 800 = 0.625,
                            // giving 750x500. Images whose shorter side is at or below i are left
                            // unscaled.
                            float f = (((float) i) * 1.0f) / ((float) min2);
                            Matrix matrix = new Matrix();
                            matrix.postScale(f, f);
                            // Filtering is on for smoother downscaling.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        }
                    } catch (Throwable th3) {
                        // If scaling fails, the unscaled bitmap is returned.
                        th3.printStackTrace();
                    }
                }
                try {
                    fileInputStream.close();
                } catch (Throwable th5) {
                    th5.printStackTrace();
                }
                return bitmap;
            }
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            try {
                fileInputStream.close();
            } catch (Throwable th6) {
                th6.printStackTrace();
            }
            return bitmap;
        } catch (Throwable th9) {
            th9.printStackTrace();
            return null;
        }
    }
}
