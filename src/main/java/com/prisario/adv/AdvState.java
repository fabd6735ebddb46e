package com.prisario.adv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the ads remember between launches: whether the next launch forces its ads, and whether the
 * rate dialog may still show (not after the user has rated).
 */
public class AdvState {
    private static final AdvState INSTANCE = new AdvState();
    private SharedPreferences preferences;

    public static AdvState getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Must run before any getter or setter, which read this field.
        preferences = context.getSharedPreferences("adv_state", Context.MODE_PRIVATE);
    }

    public boolean isForceShow() {
        return preferences.getBoolean("force_show", false);
    }

    public void setForceShow(boolean forceShow) {
        // apply writes to disk in the background; a read right after already sees the new value.
        preferences.edit().putBoolean("force_show", forceShow).apply();
    }

    public boolean isShowEnabled() {
        // Defaults to true: the rate dialog may show until setShowEnabled(false).
        return preferences.getBoolean("show_enabled", true);
    }

    public void setShowEnabled(boolean showEnabled) {
        preferences.edit().putBoolean("show_enabled", showEnabled).apply();
    }
}
