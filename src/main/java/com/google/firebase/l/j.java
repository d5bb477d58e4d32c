package com.google.firebase.l;

import com.google.android.gms.tasks.Task;

/**
 * Gives the stored heartbeats as a payload and clears them.
 */
public interface j {
    Task<String> a();
}
