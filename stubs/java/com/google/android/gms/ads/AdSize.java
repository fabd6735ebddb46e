/*
 * Stand-in for Google Mobile Ads (pre-20 API): the ad sizes, in dp (a smart banner spans the width).
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Height fixed at 50 dp, while the SDK's smart banner takes its height from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
