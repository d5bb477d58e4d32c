/*
 * Stand-in for part of the Google Play services tasks library, which this SDK does not ship; only
 * the members that com.google.firebase.l.g and its callers use.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** Makes tasks. */
public final class d_2 {
    private d_2() {
    }

    /** A task already complete with the value. */
    public static <T> Task<T> e(T value) {
        return new Task<>(CompletableFuture.completedFuture(value));
    }

    /** A task that runs the callable on the executor. */
    public static <T> Task<T> c(Executor executor, Callable<T> callable) {
        FutureTask<T> future = new FutureTask<>(callable);
        executor.execute(future);
        return new Task<>(future);
    }
}
