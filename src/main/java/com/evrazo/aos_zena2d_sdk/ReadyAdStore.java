package com.evrazo.aos_zena2d_sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one readied ad per placement.
 */
class ReadyAdStore {
    private static ReadyAdStore instance;
    private final Map<Integer, AdInfo> ads = new HashMap<>();

    static synchronized ReadyAdStore getInstance() {
        if (instance == null) instance = new ReadyAdStore();
        return instance;
    }

    synchronized boolean hasAd(int pid) { return ads.containsKey(pid); }

    /**
     * With remove set, the entry leaves the store.
     */
    synchronized AdInfo getAd(int pid, boolean remove) {
        return remove ? ads.remove(pid) : ads.get(pid);
    }

    synchronized void putAd(int pid, AdInfo adInfo) { ads.put(pid, adInfo); }

    synchronized void clear() { ads.clear(); }
}
