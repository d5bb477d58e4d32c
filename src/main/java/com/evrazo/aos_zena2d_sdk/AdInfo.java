package com.evrazo.aos_zena2d_sdk;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One readied ad of a placement: the ready reply, its pending asset downloads and the states the
 * SDK sets while it is requested and shown. A kept entry (banner mode) goes straight on to a
 * request once its assets are in, and is appended to the live banner.
 */
class AdInfo {
    private final String medId;
    private final int placement;
    private boolean keep;
    private JSONObject data;
    private int pendingAssets = 0;
    private boolean requested = false;
    private boolean impressionSent = false;

    AdInfo(String medId, int placement, boolean keep) {
        this.medId = medId;
        this.placement = placement;
        this.keep = keep;
    }

    String getMedId() { return medId; }

    int getPlacement() { return placement; }

    boolean isReady() { return keep; }

    void setKeep(boolean keep) { this.keep = keep; }

    JSONObject getData() { return data; }

    /**
     * Stores the ready reply; each of its MatNames becomes a pending asset.
     */
    synchronized void setData(JSONObject data) {
        this.data = data;
        this.pendingAssets = getFileNames().size();
    }

    ArrayList<String> getFileNames() { return ViewUtils.getStringList(data, "MatNames"); }

    synchronized boolean hasPendingAsset() { return pendingAssets > 0; }

    synchronized void completeAsset() { if (pendingAssets > 0) pendingAssets--; }

    /**
     * The reply is in and every asset is on disk.
     */
    synchronized boolean isIdle() { return null != data && 0 == pendingAssets; }

    /**
     * Assets of this entry are still downloading.
     */
    synchronized boolean isInUse() { return null != data && 0 < pendingAssets; }

    boolean isRequested() { return requested; }

    void setRequested(boolean requested) { this.requested = requested; }

    boolean isImpressionSent() { return impressionSent; }

    void setImpressionSent(boolean impressionSent) { this.impressionSent = impressionSent; }

    /**
     * A banner entry is used up once its impression was sent.
     */
    boolean isExpired() { return impressionSent; }

    boolean isEth() { return ViewUtils.getBoolean(data, "IsEth"); }

    /**
     * Every image of the entry is shown in the banner.
     */
    int getVisibleCount() { return getFileNames().size(); }
}
