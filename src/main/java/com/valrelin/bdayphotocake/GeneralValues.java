/*
 * Holds static state shared across the app's screens and a set of stateless helpers. The public
 * static fields are plain values that activities set and read between calls, with no locking;
 * HomeActivity reads Fragment_position and Cut_Crop to decide where a picked image goes. The
 * helpers build paths under the app's data area and the public Pictures folder, check connectivity
 * and heap size, convert dp to pixels, and work on bitmaps: copying a view's drawing, trimming
 * transparent borders and masking a bitmap with a soft-edged rectangle.
 */
package com.valrelin.bdayphotocake;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.util.Locale;

public class GeneralValues {

    public static String package_name = "https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake";
    public static String share_string = "Hey!Check Out Name Photo On Birthday Cake apply on birthday with cake using name on cake and photo on cake to make birthday very special...!!!";


    public static final String Photo_Frame = "RealBdayPhotoFrame";
    public static NativeAd mNativeAd;
    public static String FontStyle = "appfont.otf";

    public static boolean textfragmentopen = false;

    /**
     * Only matters when Fragment_position is 2: the value 1 sends a picked image to
     * BackgroundCutOutActivity, and any other value sends it through UCrop and then to
     * BlendActivity.
     */
    public static int Cut_Crop = 0;

    public static boolean NativeAdsSucessFailed = false;

    public static int CountnativeAd = 3;
    /**
     * HomeActivity.onActivityResult reads this twice: when an image is picked (0 opens the cut-out
     * screen, 1 and 2 start UCrop or the background cut-out) and again when the crop returns. It
     * must therefore keep the same value between those two points.
     */
    public static int Fragment_position = 0;
    public static int imagepostion = 0;
    public static boolean MainActivityRestart = false;


    public static boolean fileExists(String path) {
        return new File(path).exists();
    }


    /**
     * Takes the parent of the cache directory (the app's data directory), appends folderName and
     * creates that folder if it is missing. It returns the path as a String; for a cache dir
     * "<data>/cache" and "fonts" it gives "<data>/fonts". The result of mkdirs is not checked, so
     * the folder is not sure to exist when creation fails.
     */
    public static String GetCacheDirPath(Context context, String folderName) {
        File file;
        if (fileExists(context.getCacheDir().getParent() + "/" + folderName)) {
            file = new File(context.getCacheDir().getParent() + "/" + folderName);
        } else {
            file = new File(context.getCacheDir().getParent() + "/" + folderName);
            file.mkdirs();
        }
        return context.getCacheDir().getParent() + "/" + folderName;
    }

    /**
     * Builds the path of the Photo_Frame folder inside the shared Pictures directory and tries to
     * create it. The File is returned whether or not mkdirs succeeded.
     */
    public static File GetPhoto() {

        File file = null;

        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        sb.append(File.separator);
        sb.append(Photo_Frame);
        file = new File(sb.toString());

        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    public static void appendStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
    }


    /**
     * Only formats a shell-style 7z extract command and does not run it. Each path is wrapped in
     * single quotes and the destination follows -o with no space, so ("a.zip", "out") gives "7z x
     * 'a.zip' '-oout' " with a trailing space.
     */
    public static String ZiptoUnZip(String filePath, String destDirectoryPath) {
        String Command =
                "7z x '%s' '-o%s' ";
        return String.format(Command, filePath, destDirectoryPath);
    }

    /**
     * Uses the system display density, not a Context's, and truncates the result. For dp 3 at
     * density 2.5, 7.5 becomes 7; GetDisplayDensity below rounds the same input to 8.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null). A network
     * that is still connecting counts as online.
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Locale.ENGLISH keeps any numbers in the output in ASCII digits whatever the device language.
     */
    public static String Path_Formate(String path, Object... a) {
        return String.format(Locale.ENGLISH, path, a);
    }


    /**
     * Joins directory and file name with the platform separator, so "/x/fonts" and "a.otf" give
     * "/x/fonts/a.otf". The file name is checked first, so when both are null the message names
     * the file.
     */
    public static String Generate_Real_Path(String Directory, String fontname) {
        if (fontname != null) {

            if (Directory != null) {

                String Path = Path_Formate("%s%s%s", Directory, File.separator, fontname);
                return Path;

            } else {
                throw new IllegalStateException("can't generate real path, the directory is null");
            }

        } else {
            throw new IllegalStateException("can't generate real path, the file name is null");
        }
    }

    /**
     * Returns the whole builder content, not only the two appended values: a builder holding "a"
     * plus "b" and "c" returns "abc".
     */
    public static String appendAndBuild(StringBuilder stringBuilder, String valueOfText, String valueOfText1) {
        stringBuilder.append(valueOfText);
        stringBuilder.append(valueOfText1);
        return stringBuilder.toString();
    }

    /**
     * After a 7-Zip unpack that failed: deletes files (the zip and what the unpack left, which a
     * later tap would take as unpacked), closes the download dialog and says so.
     */
    public static void unpackFailed(Context context, Dialog dialog, String... files) {
        for (String file : files) {
            new File(file).delete();
        }
        dialog.dismiss();
        Toast.makeText(context, "Failed to unpack the download", Toast.LENGTH_LONG).show();
    }

    /**
     * Draws view through its drawing cache and returns a copy, or null when there is no cache (a
     * view too large or of no size). Call it on the UI thread; the copy can then be written on
     * another thread.
     */
    public static Bitmap drawingCacheCopy(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        Bitmap copy = cache == null ? null : Bitmap.createBitmap(cache);
        // The copy is made before this call because the cached bitmap is released here and must
        // not be used afterwards.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return copy;
    }

    /**
     * Finds the smallest box holding every pixel whose ARGB int is not 0 (Color.TRANSPARENT) and
     * returns that region. The scans go left columns first, then top rows, then right and bottom,
     * and each later scan is limited by the earlier bounds. right and bottom are exclusive.
     * Example: in a 10x10 bitmap whose only set pixel is (3,4), the result is left 3, top 4, right
     * 4, bottom 5, a 1x1 bitmap. An all-zero bitmap keeps the full bounds. The pixel array costs
     * width*height ints.
     */
    public static Bitmap trimTransparentBorders(Bitmap bitmap) {
        int left = 0, right = bitmap.getWidth(), top = 0, bottom = bitmap.getHeight();

        int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        loop:
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    left = x;
                    break loop;
                }
            }
        }

        loop:
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = left; x < bitmap.getWidth(); x++) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    top = y;
                    break loop;
                }
            }
        }

        loop:
        for (int x = bitmap.getWidth() - 1; x >= left; x--) {
            for (int y = bitmap.getHeight() - 1; y >= top; y--) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    right = x + 1;
                    break loop;
                }
            }
        }

        loop:
        for (int y = bitmap.getHeight() - 1; y >= top; y--) {
            for (int x = bitmap.getWidth() - 1; x >= left; x--) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    bottom = y + 1;
                    break loop;
                }
            }
        }

        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }


    /**
     * Draws a rectangle inset by radius on every side, its edges blurred by the same radius, and
     * then draws the bitmap at (0,0) with SRC_IN. Bitmap pixels survive only where that mask has
     * alpha, and the bitmap is not scaled to width and height. For 100x80 and radius 10, the mask
     * runs from (10,10) to (90,70) with a 10-pixel soft edge. A null bitmap or a non-positive size
     * returns the input unchanged.
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, float radius, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }

        try {
            Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig());

            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            if (radius == 0) {
                paint.setMaskFilter(null);
            } else {
                paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            }

            Path path = new Path();
            path.moveTo(radius, radius);
            path.lineTo(canvas.getWidth() - radius, radius);
            path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
            path.lineTo(radius, canvas.getHeight() - radius);
            path.lineTo(radius, radius);
            path.close();

            canvas.drawPath(path, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);

            return output;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError it requests a collection and retries the same steps once. If the
            // retry also runs out of memory, the original bitmap is returned unchanged.
            System.gc();
            try {
                Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig());

                Canvas canvas = new Canvas(output);

                Paint paint = new Paint();
                paint.setAntiAlias(true);

                if (radius == 0) {
                    paint.setMaskFilter(null);
                } else {
                    paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                }

                Path path = new Path();
                path.moveTo(radius, radius);
                path.lineTo(canvas.getWidth() - radius, radius);
                path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
                path.lineTo(radius, canvas.getHeight() - radius);
                path.lineTo(radius, radius);
                path.close();

                canvas.drawPath(path, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);

                return output;
            } catch (OutOfMemoryError ignored) {
            }
            return bitmap;
        }
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before the cast, using the Context's display
     * metrics.
     */
    public static int GetDisplayDensity(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * getMemoryClass is the per-app heap limit in megabytes. HomeActivity uses this result to
     * choose a 720 rather than 1080 size when decoding a cropped photo.
     */
    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            return am.getMemoryClass() <= 32; // 32MB or less
        }
        return false;
    }

}
