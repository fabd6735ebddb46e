package com.prisario.ads.core.agent;

import android.content.Context;

/**
 * A full-screen ad that is shown once it has loaded.
 */
public abstract class InterstitialAdAgent implements AdAgent {

    /**
     * The context is not kept here; a subclass keeps its own.
     */
    public InterstitialAdAgent(Context context) {
    }

    public abstract void show();
}
