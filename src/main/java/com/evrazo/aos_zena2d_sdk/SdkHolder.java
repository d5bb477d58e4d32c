/*
 * Keeps one process-wide registry: at most one response callback per request type, one file
 * callback per file type, and the host's two listeners. Results reach a response callback only
 * through notifyResult. It posts to the main looper and reads the map at delivery time under the
 * instance lock, so callbacks may be set or removed from any thread.
 */
package com.evrazo.aos_zena2d_sdk;

import callback.AdFileCallback;
import callback.AdResponseCallback;

import android.os.Handler;
import android.os.Looper;

import com.evrazo.aos_zena2d_sdk.listener.IListenerApi;
import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import java.util.EnumMap;
import java.util.Map;

/**
 * The one registry of the SDK: the host listeners, the response callback of each request type and
 * the file callback of each file type. Response callbacks run on the main looper.
 */
public class SdkHolder {

    public enum RequestType {AD_CONFIG, AD_READY, AD_REQ, AD_IMPRESSION, AD_CLICK, AD_VIDEOWATCH, GET_MYINFO, WITH_DRAW, PUT_ADDRESS}

    public enum FileType {ALL}

    private static SdkHolder instance;

    /**
     * Both maps are guarded by the instance monitor. Setting a type again replaces its earlier
     * callback.
     */
    private final Map<RequestType, AdResponseCallback> responseCallbacks = new EnumMap<>(RequestType.class);
    private final Map<FileType, AdFileCallback> fileCallbacks = new EnumMap<>(FileType.class);
    /**
     * Bound to the main looper however the first getInstance call is made, so posted results
     * always land on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IListenerZena2d listener;
    private IListenerApi apiListener;

    public static synchronized SdkHolder getInstance() {
        if (instance == null) instance = new SdkHolder();
        return instance;
    }

    public IListenerZena2d getListener() { return listener; }

    void setListener(IListenerZena2d listener) { this.listener = listener; }

    void register(IListenerApi listener) { this.apiListener = listener; }

    public synchronized void setResponseCallback(RequestType type, AdResponseCallback callback) {
        responseCallbacks.put(type, callback);
    }

    public synchronized void unregisterCallback(RequestType type) {
        responseCallbacks.remove(type);
    }

    synchronized void setFileCallback(FileType type, AdFileCallback callback) {
        fileCallbacks.put(type, callback);
    }

    synchronized AdFileCallback getFileCallback(FileType type) {
        return fileCallbacks.get(type);
    }

    /**
     * The callback is looked up when the result is delivered, so one unregistered in between is
     * not called.
     */
    void notifyResult(final RequestType type, final int pid, final String tag, final String result, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdResponseCallback callback;
                synchronized (SdkHolder.this) {
                    callback = responseCallbacks.get(type);
                }
                if (null == callback) return;
                if (success) callback.onSuccess(pid, tag, result);
                else callback.onError(pid, tag, result);
            }
        });
    }

    synchronized void clearCallbacks() {
        responseCallbacks.clear();
        fileCallbacks.clear();
    }

    /**
     * Drops only the two listeners. Registered callbacks stay until clearCallbacks runs.
     */
    void release() {
        listener = null;
        apiListener = null;
    }
}
