package com.evrazo.aos_zena2d_sdk.listener;

/**
 * Implemented by the host app and handed to Zena2d.initApi.
 */
public interface IListenerApi {
    void onInit(boolean success, String result);
    void onRequest(String rewardKey, String result);
    void onError(String error, String result);
}
