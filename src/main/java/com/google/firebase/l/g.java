/*
 * Stores and reports heartbeat records. h() stores the current time with the platform agent
 * string, and a() reads every stored record into a JSON payload that is gzip-compressed and then
 * URL-safe base64 encoded. Both run on a single background executor inside synchronized (this), so
 * a read and a write never interleave. Both resolve at once without touching the store when
 * c.d.d.h.a(context) is false. b() describes how the component is built from the four dependency
 * types it declares.
 */
package com.google.firebase.l;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.d_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.o;
import com.google.firebase.components.u;
import com.google.firebase.inject.Provider;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class g implements j, k {
    /**
     * Gives the worker thread a recognisable name.
     */
    private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable, "heartbeat-information-executor");
    private final Provider<l> storeProvider;
    private final Set<h> sources;
    private final Executor executor;
    private final Provider<com.google.firebase.platforminfo.h> platformInfoProvider;
    private final Context context;

    private g(final Context context, final String persistenceKey, Set<h> sources, Provider<com.google.firebase.platforminfo.h> platformInfoProvider) {
        // The pool has at most one thread, created on demand and ended after 30 idle seconds. Its
        // unbounded queue runs tasks one at a time in the order they were submitted. Each
        // storeProvider.get() builds a new l over the same context and persistence key.
        this(() -> new l(context, persistenceKey), sources, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), THREAD_FACTORY), platformInfoProvider, context);
    }

    public static o<g> b() {
        o.b_2 builder = o.b(g.class, j.class, k.class);
        builder.b(u.i(Context.class));
        builder.b(u.i(FirebaseApp.class));
        builder.b(u.k(h.class));
        builder.b(u.j(com.google.firebase.platforminfo.h.class));
        builder.e(container -> new g(container.a(Context.class), container.a(FirebaseApp.class).getPersistenceKey(), container.b(h.class), container.c(com.google.firebase.platforminfo.h.class)));
        return builder.c();
    }

    // Builds a gzip-compressed, base64-encoded JSON payload of the stored heartbeats.
    @Override
    public Task<String> a() {
        // When the check fails, the task completes with an empty string.
        return !c.d.d.h.a(this.context) ? d_2.e("") : d_2.c(this.executor, () -> {
            synchronized (this) {
                l store = this.storeProvider.get();
                // The records are read before store.b() is called, so the payload contains what
                // the store held at that moment.
                List<m> allRecords = store.c();
                store.b();
                JSONArray heartbeats = new JSONArray();
                for (int i = 0; i < allRecords.size(); i++) {
                    m heartBeatRecord = allRecords.get(i);
                    JSONObject heartbeat = new JSONObject();
                    // Each record becomes an object such as {"agent": "...", "dates": [...]},
                    // holding the record's agent string and its list of dates.
                    heartbeat.put("agent", heartBeatRecord.c());
                    heartbeat.put("dates", new JSONArray(heartBeatRecord.b()));
                    heartbeats.put(heartbeat);
                }
                JSONObject payload = new JSONObject();
                payload.put("heartbeats", heartbeats);
                payload.put("version", "2");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // A single line with no padding.
                try (Base64OutputStream base64Output = new Base64OutputStream(output, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)) {
                    // Gzip writes into the base64 stream, so bytes are compressed first and then
                    // encoded. The inner try closes gzip first, flushing its trailer, and the
                    // outer close then flushes the last base64 bytes before output is read.
                    try (GZIPOutputStream gzipOutput = new GZIPOutputStream(base64Output)) {
                        gzipOutput.write(payload.toString().getBytes("UTF-8"));
                    }
                }
                // Base64 output is plain ASCII, so decoding it as UTF-8 gives the exact text.
                return output.toString("UTF-8");
            }
        });
    }

    /**
     * With an empty source set, or a failed check, the task completes with null and nothing is
     * stored.
     */
    public Task<Void> h() {
        if (this.sources.size() <= 0) {
            return d_2.e(null);
        }
        return !c.d.d.h.a(this.context) ? d_2.e(null) : d_2.c(this.executor, () -> {
            synchronized (this) {
                // Stores the current epoch milliseconds together with the agent string from the
                // platform info provider.
                this.storeProvider.get().e(System.currentTimeMillis(), this.platformInfoProvider.get().a());
            }
            return null;
        });
    }

    /**
     * Takes every collaborator directly, which lets callers supply their own store provider and
     * executor.
     */
    g(Provider<l> storeProvider, Set<h> sources, Executor executor, Provider<com.google.firebase.platforminfo.h> platformInfoProvider, Context context) {
        this.storeProvider = storeProvider;
        this.sources = sources;
        this.executor = executor;
        this.platformInfoProvider = platformInfoProvider;
        this.context = context;
    }
}
