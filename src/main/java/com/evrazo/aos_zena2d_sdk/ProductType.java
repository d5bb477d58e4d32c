package com.evrazo.aos_zena2d_sdk;

/**
 * Product names of the placements; the ready reply's Product carries the same name.
 */
final class ProductType {
    private static final String[] NAMES = {"BANNER", "INTERSTITIAL", "VIDEO"};

    static String getProductName(int pid) {
        return (0 <= pid && pid < NAMES.length) ? NAMES[pid] : "";
    }
}
