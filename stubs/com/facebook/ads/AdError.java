// Stand-in for Facebook Audience Network: an ad error; every load fails with "No fill", posted on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }

    static void postNoFill(Ad ad, AdListener listener) {
        if (listener != null) {
            AdError error = new AdError(NO_FILL_ERROR_CODE, "No fill");
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ad, error));
        }
    }
}
