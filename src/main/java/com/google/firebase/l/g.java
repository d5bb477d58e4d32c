package com.google.firebase.l;

import android.content.Context;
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

/**
 * Registered under g, j and k, so anyone asking for j or k gets this same object.
 */
public class g implements j, k {
    private static final ThreadFactory f = runnable -> new Thread(runnable, "heartbeat-information-executor");
    private final Provider<l> a;
    private final Set<h> d;
    private final Executor e;
    private final Provider<com.google.firebase.platforminfo.h> c_4;
    private final Context b;

    private g(final Context context, final String persistenceKey, Set<h> sources, Provider<com.google.firebase.platforminfo.h> platformInfoProvider) {
        // One worker thread at most, dropped after 30 idle seconds, with an unbounded queue.
        // Submitted tasks therefore run one at a time, in order.
        this(() -> new l(context, persistenceKey), sources, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), f), platformInfoProvider, context);
    }

    public static o<g> b() {
        o.b_2 builder = o.b(g.class, j.class, k.class);
        builder.b(u.i(Context.class));
        builder.b(u.i(FirebaseApp.class));
        builder.b(u.k(h.class));
        builder.b(u.j(com.google.firebase.platforminfo.h.class));
        // The store is keyed by the app's persistence key, so each FirebaseApp keeps its own
        // heartbeats.
        builder.e(container -> new g((Context) container.a(Context.class), ((FirebaseApp) container.a(FirebaseApp.class)).getPersistenceKey(), container.b(h.class), container.c(com.google.firebase.platforminfo.h.class)));
        return builder.c();
    }

    // Builds a gzip-compressed, base64-encoded JSON payload of the stored heartbeats.
    @Override
    public Task<String> a() {
        // When c.d.d.h.a(context) is false, this resolves at once to an empty string and never
        // touches the store.
        return !c.d.d.h.a(this.b) ? d_2.e("") : d_2.c(this.e, () -> {
            // Holding the lock across c() and b() keeps h() from writing between the read and the
            // following call.
            synchronized (this) {
                l store = this.a.get();
                List<m> allRecords = store.c();
                store.b();
                JSONArray jSONArray = new JSONArray();
                for (int i = 0; i < allRecords.size(); i++) {
                    m heartBeatRecord = allRecords.get(i);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("agent", heartBeatRecord.c());
                    jSONObject.put("dates", new JSONArray(heartBeatRecord.b()));
                    jSONArray.put(jSONObject);
                }
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("heartbeats", jSONArray);
                // Every payload carries version "2" next to the heartbeat list.
                jSONObject2.put("version", "2");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Flag 11 is Base64 NO_PADDING (1) | NO_WRAP (2) | URL_SAFE (8), giving a single
                // line with no padding.
                try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11)) {
                    // The gzip stream closes first, writing its trailer through base64, and only
                    // then does base64 flush. The buffer is read after both have closed.
                    try (GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(base64OutputStream)) {
                        gZIPOutputStream.write(jSONObject2.toString().getBytes("UTF-8"));
                    }
                }
                // Base64 output is ASCII only, so decoding it as UTF-8 loses nothing.
                return byteArrayOutputStream.toString("UTF-8");
            }
        });
    }

    public Task<Void> h() {
        // With no h sources registered, nothing is recorded.
        if (this.d.size() <= 0) {
            return d_2.e(null);
        }
        return !c.d.d.h.a(this.b) ? d_2.e(null) : d_2.c(this.e, () -> {
            synchronized (this) {
                this.a.get().e(System.currentTimeMillis(), this.c_4.get().a());
            }
            return null;
        });
    }

    g(Provider<l> storeProvider, Set<h> sources, Executor executor, Provider<com.google.firebase.platforminfo.h> platformInfoProvider, Context context) {
        this.a = storeProvider;
        this.d = sources;
        this.e = executor;
        this.c_4 = platformInfoProvider;
        this.b = context;
    }
}
