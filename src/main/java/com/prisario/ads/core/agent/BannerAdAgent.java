/*
 * Base for agents whose ad is a view: callers place it with showIn or take it with getView.
 */
package com.prisario.ads.core.agent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BannerAdAgent implements AdAgent {
    public abstract View getView();

    public abstract void showIn(ViewGroup viewGroup);

    /**
     * The context is accepted but not stored here.
     */
    public BannerAdAgent(Context context) {
    }
}
