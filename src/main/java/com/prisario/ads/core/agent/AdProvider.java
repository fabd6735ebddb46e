package com.prisario.ads.core.agent;

/**
 * Makes agents: 0 for the primary unit, 2 for the second unit; null when there is none.
 */
public interface AdProvider {
    /**
     * Callers must handle null for any value.
     */
    AdAgent provide(int which);
}
