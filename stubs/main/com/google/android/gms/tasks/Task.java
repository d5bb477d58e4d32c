/*
 * Stand-in for part of the Google Play services tasks library, which this SDK does not ship; only
 * the members that com.google.firebase.l.g and its callers use.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** The result of work that may still run. */
public class Task<T> {
    private final Future<T> future;

    Task(Future<T> future) {
        this.future = future;
    }

    /** Waits for the work and gives its result; a failure is thrown as a RuntimeException. */
    public T getResult() {
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
