package com.prisario.ads.core.agent;

import com.prisario.ads.core.AdListener;

/**
 * One ad of a network: loads it and reports its state.
 */
public interface AdAgent {
    void load();

    boolean isLoaded();

    /**
     * isLoaded and isLoading may both be false, before load or after a failure.
     */
    boolean isLoading();

    /** Replaces the listener; null stops the reports. */
    void setListener(AdListener listener);
}
