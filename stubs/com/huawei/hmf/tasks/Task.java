// Stand-in for Huawei HMF tasks: result of background work; listeners run on the main thread, also when added after completion.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            TResult r = result;
            main.post(() -> listener.onSuccess(r));
        }
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!complete) {
            failureListeners.add(listener);
        } else if (exception != null) {
            Exception e = exception;
            main.post(() -> listener.onFailure(e));
        }
        return this;
    }

    synchronized void complete(TResult result, Exception exception) {
        this.complete = true;
        this.result = result;
        this.exception = exception;
        if (exception == null) {
            for (OnSuccessListener<TResult> listener : successListeners) main.post(() -> listener.onSuccess(result));
        } else {
            for (OnFailureListener listener : failureListeners) main.post(() -> listener.onFailure(exception));
        }
        successListeners.clear();
        failureListeners.clear();
    }
}
