package com.prisario.ads.core;

/**
 * Turns a configured unit id into the id handed to the ad network; ids are used as configured.
 */
public class AdUnitResolver {

    public static String resolve(String adUnit) {
        // Null becomes the empty string; whitespace at either end is removed.
        return adUnit == null ? "" : adUnit.trim();
    }
}
