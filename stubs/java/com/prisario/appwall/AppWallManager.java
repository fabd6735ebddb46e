/*
 * Stand-in for the app wall library (cross-promotion served by its maker's server): the wall is
 * the screen of GiftDisplayActivity over the repository's gifts, and it has something to show only
 * when gifts are there.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;

import com.prisario.appwall.data.GiftRepository;

import java.util.ArrayList;

public class AppWallManager {
    private static AppWallManager instance;
    private final GiftRepository giftRepository = new GiftRepository();
    private AppWallConfig config = new AppWallConfig();

    public static synchronized AppWallManager getInstance() {
        if (instance == null) {
            instance = new AppWallManager();
        }
        return instance;
    }

    public void init(Context context, AppWallConfig config) {
        this.config = config;
    }

    /** Whether the wall has gifts to show. */
    public boolean isShowing() {
        return !giftRepository.getGifts(null).isEmpty();
    }

    public GiftRepository getGiftRepository() {
        return giftRepository;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    /** Opens the wall; the runnable, if any, runs once it is open. */
    public void show(Activity activity, Runnable runnable) {
        ArrayList<GiftEntity> gifts = new ArrayList<>(giftRepository.getGifts(null));
        GiftDisplayActivity.start(activity, gifts.isEmpty() ? null : gifts.get(0), gifts, null);
        if (runnable != null) {
            runnable.run();
        }
    }
}
