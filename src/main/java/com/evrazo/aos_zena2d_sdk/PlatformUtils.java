package com.evrazo.aos_zena2d_sdk;

/**
 * Platform codes sent to the servers: 0 iOS, 1 Android.
 */
final class PlatformUtils {
    private static final String[] PLATFORMS = {"IOS", "AOS"};

    static String getPlatform(int type) {
        return (0 <= type && type < PLATFORMS.length) ? PLATFORMS[type] : "";
    }
}
