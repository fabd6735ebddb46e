package com.prisario.adv.core.config;

import com.prisario.ads.core.config.AdModule;

/**
 * An entry of AdvConfig, stored under its type.
 */
public interface AdvItem extends AdModule {
    String getType();
}
