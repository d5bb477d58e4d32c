/*
 * Checks the heartbeat component g through its public calls only: build() registers a context, an
 * app, a user-agent supplier and, if asked, an h instance, and decode() turns the Base64 gzip
 * payload from a() back into JSON. The tests expect that h() calls show up once in the next a()
 * payload, grouped by agent with today's UTC date. They also expect that nothing is kept without
 * an h instance or while the user is locked.
 */
package com.google.firebase.l;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The heartbeat component, built by the runtime from its container. */
    public static g build(Context context, String agent, boolean withSource) {
        ComponentContainer container = new ComponentContainer()
                .put(Context.class, context)
                .put(FirebaseApp.class, new FirebaseApp("app-1"))
                .put(com.google.firebase.platforminfo.h.class, () -> agent);
        // The h instance is registered only when withSource is true, so the second test can build
        // a component without one.
        if (withSource) container.put(h.class, new h() { });
        return g.b().create(container);
    }

    /** Unzips the payload of a(). */
    public static String decode(String payload) throws Exception {
        // The flags must match the payload's encoding: URL-safe alphabet, no line breaks and no
        // padding. The decoded bytes are then gunzipped as UTF-8 text.
        byte[] zipped = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Dates are compared in UTC, so the expected date is formatted in UTC as well.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    @Test
    public void recordedHeartbeatsComeBackOnceAsTheirPayload() throws Exception {
        // This instance is thrown away after one call. The assertion below still expects agent-b
        // from the second instance's payload, so recorded heartbeats must outlive the instance
        // that made them.
        build(context, "agent-b/1", true).h().getResult();
        g heartbeat = build(context, "agent-a/2", true);
        heartbeat.h().getResult();
        // Recording twice on the same day for agent-a still yields one date in the expected
        // output.
        heartbeat.h().getResult();

        JSONObject payload = new JSONObject(decode(heartbeat.a().getResult()));
        assertEquals("2", payload.getString("version"));
        // Android's org.json writes "/" as "\/", so the expected text escapes it.
        assertEquals("[{\"agent\":\"agent-a\\/2\",\"dates\":[\"" + today() + "\"]},{\"agent\":\"agent-b\\/1\",\"dates\":[\"" + today() + "\"]}]",
                payload.getJSONArray("heartbeats").toString());
        // A second a() right after the first gives an empty list, so the first call used up what
        // was recorded.
        assertEquals("[]", new JSONObject(decode(heartbeat.a().getResult())).getJSONArray("heartbeats").toString());
    }

    @Test
    public void nothingIsRecordedWithoutASourceOrWhileTheUserIsLocked() throws Exception {
        build(context, "agent-a/2", false).h().getResult();

        shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE)).setUserUnlocked(false);
        g locked = build(context, "agent-a/2", true);
        locked.h().getResult();
        // While the user is locked, a() gives an empty string rather than an encoded payload.
        assertEquals("", locked.a().getResult());

        shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE)).setUserUnlocked(true);
        // After unlocking, the list is empty, so neither the call without a source nor the call
        // made while locked left anything behind.
        JSONObject payload = new JSONObject(decode(locked.a().getResult()));
        assertEquals(0, payload.getJSONArray("heartbeats").length());
    }
}
