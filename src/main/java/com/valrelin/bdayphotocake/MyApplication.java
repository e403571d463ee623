/*
 * Prepares process-wide state when the app starts. It starts the remote config fetch, creates the
 * app-open ad manager, initializes Fresco and creates three cache subdirectories. It also builds
 * static string-keyed LruCaches for bitmaps, file paths and integer values. MyApp() returns the
 * instance stored in onCreate and is null before that runs. The getters read the static caches, so
 * onCreate must run first. The int getters unbox their value and throw NullPointerException when a
 * key is missing or has been evicted.
 */
package com.valrelin.bdayphotocake;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;

public class MyApplication extends FrameApplication {
    private static MyApplication myapp = null;
    public static LruCache<String, Bitmap> Bitmap;
    public static LruCache<String, String> FilePath;
    public static LruCache<String, Integer> X;
    public static LruCache<String, Integer> Y;
    public static LruCache<String, Integer> W;
    public static LruCache<String, Integer> H;
    public static LruCache<String, Integer> Width;
    public static LruCache<String, Integer> Height;
    public int displayHeight = 0, displayOffset = 0, displayWidth = 0;
    public static String frame_path, template_path, background_path;
    public static FirebaseRemoteConfig firebaseRemoteConfig;

    public static boolean initialized = false;

    public static MyApplication MyApp() {
        return myapp;
    }

    static {
        // Runs once when the class loads, before onCreate, so AppCompat can inflate vector
        // drawables from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myapp = this;

        firebaseRemoteConfig=FirebaseRemoteConfig.getInstance();
        // A builder with no options applies the default fetch settings. The XML defaults are used
        // until fetched values are activated.
        FirebaseRemoteConfigSettings.Builder configSettings=new FirebaseRemoteConfigSettings.Builder();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // On success the result tells whether fetched values replaced the active
                        // ones; activate is then called again, after fetchAndActivate has already
                        // activated them.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d("params", "Config params updated: " + updated);
                            firebaseRemoteConfig.activate();
                        }
                    }
                });

        new AppOpenManager(this);
        Fresco.initialize(this);

        // Each path comes from GeneralValues.GetCacheDirPath and is created with any missing
        // parents; the result of mkdirs is not checked.
        frame_path = GeneralValues.GetCacheDirPath(this, "Frame");
        if (!new File(frame_path).exists()) {
            new File(frame_path).mkdirs();
        }
        template_path = GeneralValues.GetCacheDirPath(this, "Template");
        if (!new File(template_path).exists()) {
            new File(template_path).mkdirs();
        }
        background_path = GeneralValues.GetCacheDirPath(this, "Background");
        if (!new File(background_path).exists()) {
            new File(background_path).mkdirs();
        }
        try {
            // One eighth of the maximum heap, in KiB. For example, a 256 MiB heap gives 262144 / 8
            // = 32768. The Bitmap cache counts each bitmap by its size in KiB; the others have no
            // sizeOf override, so LruCache counts entries and each holds up to that many entries.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            Bitmap = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts each bitmap in KiB, the same unit as cacheSize. A bitmap smaller than
                    // 1 KiB counts as 0.
                    return bitmap.getByteCount() / 1024;
                }
            };
            FilePath = new LruCache<>(cacheSize);
            X = new LruCache<>(cacheSize);
            Y = new LruCache<>(cacheSize);
            W = new LruCache<>(cacheSize);
            H = new LruCache<>(cacheSize);
            Width = new LruCache<>(cacheSize);
            Height = new LruCache<>(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From P on, WebView data directories cannot be shared between processes. Any process
        // whose name differs from the package name, which the main process is named after,
        // therefore gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = null;
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    processName = process.processName;
                    break;
                }
            }

            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        String myManufacturer = Build.MANUFACTURER;

        if (myManufacturer != null) {
            if (myManufacturer.toUpperCase().equals("LAVA")) {
            }
        }
    }

    /**
     * Returns null when the key is absent or has been evicted.
     */
    public Bitmap GetBitmap(String key) {
        return Bitmap.get(key);
    }

    public String GetFilePath(String key) {
        return FilePath.get(key);
    }

    public int GetX(String key) {
        // Unboxing the cached Integer throws NullPointerException on a miss; the other int getters
        // behave the same way.
        return X.get(key);
    }

    public int GetY(String key) {
        return Y.get(key);
    }

    public int GetW(String key) {
        return W.get(key);
    }

    public int GetH(String key) {
        return H.get(key);
    }

    public int GetWidth(String key) {
        return Width.get(key);
    }

    public int GetHeight(String key) {
        return Height.get(key);
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
