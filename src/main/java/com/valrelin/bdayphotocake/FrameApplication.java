/*
 * Sets up process-wide state when the app starts: it installs multidex, gives WebView a separate
 * data directory on Android P and later when running outside the main process, and builds a static
 * bitmap cache sized from the heap. Other screens read bitmapCache and the static instance,
 * including its layoutWidth and layoutHeight, as shared state, so onCreate must have run before
 * they use them.
 */
package com.valrelin.bdayphotocake;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Process;
import android.util.LruCache;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import java.util.Iterator;

public class FrameApplication extends Application {
    /**
     * Static, so every activity in the process shares one cache; SaveActivity reads the finished
     * image from it under the key "SavedFinal".
     */
    public static LruCache<String, Bitmap> bitmapCache;
    public static FrameApplication instance;
    /**
     * Read by SaveActivity through FrameApplication.instance to size the frame layout in pixels.
     */
    public int layoutHeight = 0;
    public int layoutWidth = 0;

    static {
        // Runs once when the class loads, so vector resources can be inflated before any activity
        // starts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // Installs the secondary dex files unless the VM already supports multidex
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    public void onCreate() {
        String processName;
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Finds this process's name by matching its pid against the running processes; if no
            // entry matches, processName stays null.
            Iterator<ActivityManager.RunningAppProcessInfo> it = getSystemService(ActivityManager.class).getRunningAppProcesses().iterator();
            while (true) {
                if (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    if (next.pid == Process.myPid()) {
                        processName = next.processName;
                        break;
                    }
                } else {
                    processName = null;
                    break;
                }
            }
            // On P and later, WebView data directories cannot be shared between processes, so a
            // process other than the main package one gets a suffix.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        instance = new FrameApplication();
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            manufacturer.toUpperCase().equals("LAVA");
        }
        try {
            // Max size is one eighth of the maximum heap in KiB: a 256 MiB heap gives 262144 / 8 =
            // 32768. Each bitmap counts by its size in KiB.
            bitmapCache = new LruCache<String, Bitmap>(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
