// Stand-in for Huawei HMF tasks: runs work on a background thread as a Task.
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Tasks {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Tasks() {
    }

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        Task<TResult> task = new Task<>();
        EXECUTOR.execute(() -> {
            try {
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }
}
