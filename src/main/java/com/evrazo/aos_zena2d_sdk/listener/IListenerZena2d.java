package com.evrazo.aos_zena2d_sdk.listener;

/**
 * Implemented by the host app and handed to Zena2d.init. Placement 0 is the banner, 1 the
 * interstitial, 2 the video and 3 the point window.
 */
public interface IListenerZena2d {
    void onInit(boolean success, String result);
    void onReady(int pid, boolean success, String result);
    void onCreate(int pid, boolean success, String result);
    void onClick(int pid);
    void onReward(int pid, String reward, int count);
    void onClose(int pid, String medId);
    void onError(int pid, String type, String result);
}
