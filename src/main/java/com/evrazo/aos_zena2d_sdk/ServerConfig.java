package com.evrazo.aos_zena2d_sdk;

/**
 * Server addresses, request paths and the values the AD_CONFIG reply sets. The addresses are kept
 * in memory and stay empty, meaning "not configured", until the Setting screen saves them.
 */
public class ServerConfig {
    private static String serverUrl = "";
    private static String baseUrl = "";
    private static String ethBaseUrl = "";
    private static int serverType = 0;

    private static final String[] ASSET_PATHS = {"/banner/", "/interstitial/", "/video/"};

    private static long maxCacheSize = 50L * 1024 * 1024;
    private static int rollingTime = 30_000;
    private static int maxReRequests = 3;
    private static String coordinateAccuracy = "";

    /** The ad server. */
    public static String getServerUrl() { return serverUrl; }

    public static void saveKey(String url) { serverUrl = url; }

    /** The base address of asset files, the point web page and the reward API. */
    public static String getBaseUrl() { return baseUrl; }

    public static void saveValue(String url) { baseUrl = url; }

    /** The wallet server. */
    public static String getEthBaseUrl() { return ethBaseUrl; }

    public static void saveExtra(String url) { ethBaseUrl = url; }

    public static int getServerType() { return serverType; }

    public static void setServerType(int type) { serverType = type; }

    static String getInstallPath() { return "/ad-install"; }

    static String getActionPath() { return "/ad-action"; }

    static String getCoordPath() { return "/ad-coord"; }

    static String getCoordUrlPath() { return "/ad-coord-url"; }

    static String getUserEventPath() { return "/ad-user-event"; }

    static String getEventPath() { return "/ad-event"; }

    /**
     * Folder of a placement's asset files under the base address, "" for an unknown placement.
     */
    static String getPath(int pid) {
        return (0 <= pid && pid < ASSET_PATHS.length) ? ASSET_PATHS[pid] : "";
    }

    static long getMaxCacheSize() { return maxCacheSize; }

    static void setMaxCacheSize(long bytes) { maxCacheSize = bytes; }

    /** Banner rolling time in milliseconds. */
    static int getRollingTime() { return rollingTime; }

    static void setRollingTime(int ms) { rollingTime = ms; }

    static int getMaxReadyRefreshCount() { return maxReRequests; }

    static void setMaxReRequests(int count) { maxReRequests = count; }

    static void setCoordinateAccuracy(String accuracy) { coordinateAccuracy = accuracy; }

    static int getAnimationDurationMs() { return 500; }
}
