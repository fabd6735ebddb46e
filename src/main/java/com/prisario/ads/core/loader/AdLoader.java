package com.prisario.ads.core.loader;

/**
 * Hands out the ads of one placement; its type is 1 rect, 2 banner or 3 interstitial.
 */
public interface AdLoader {
    /**
     * The same number as the type passed to AdvSource.getLoader.
     */
    int getType();

    void setEnabled(boolean isEnabled);
}
