// Stand-in for Google AdMob: the error of a failed load; every load fails with "no fill", posted on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Runs the failure callback later on the main thread, as a load that got no ad. */
    public static void postNoFill(Callback callback) {
        LoadAdError error = new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(error));
    }

    public interface Callback {
        void onFailed(LoadAdError error);
    }
}
