/*
 * Chooses which app-wall gift to promote and opens the gift display for it, keeping the choice in
 * static fields shared by all callers. refreshGift keeps the current gift while it is neither
 * installed nor hidden. Otherwise it asks the repository for gifts and rotates to the next one by
 * id after the last chosen. show refreshes, opens the display with the current gift plus up to
 * three others, then counts the showing; every third showing clears the current gift so the next
 * refresh rotates. isGiftReady also refreshes, so calling it can change the chosen gift.
 */
package com.prisario.ads.core.gift;

import android.content.Context;

import com.prisario.ads.core.AdListener;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.GiftRepository;

import java.util.ArrayList;
import java.util.List;

public class GiftAdHelper {
    private static GiftEntity currentGift;
    /**
     * Id of the last chosen gift, starting at 0; rotation moves past it and collectGifts leaves it
     * out.
     */
    private static int lastGiftId;
    /**
     * Counts showings since the last rotation and wraps to 0 at 3.
     */
    private static int shownCount;

    public static void refreshGift() {
        if (currentGift == null || currentGift.isInstalled() || currentGift.isHidden()) {
            currentGift = null;
            GiftRepository repository = AppWallManager.getInstance().getGiftRepository();
            // Without a repository, currentGift stays null and isGiftReady reports false.
            if (repository == null) {
                return;
            }
            List<GiftEntity> giftList = repository.getGifts(new GiftRepository.Filter() {
                @Override
                public boolean test(GiftEntity entity) {
                    return entity.isHidden() || entity.isInstalled();
                }
            });
            if (giftList == null || giftList.size() == 0) {
                return;
            }
            // Takes the first gift in list order whose id exceeds the last one: with ids 5, 8, 12
            // and lastGiftId 8 it picks 12.
            for (GiftEntity gift : giftList) {
                if (gift.getId() > lastGiftId) {
                    currentGift = gift;
                    break;
                }
            }
            // No larger id means the rotation wraps to the list's first gift: with ids 5, 8, 12
            // after 12 it picks 5.
            if (currentGift == null) {
                currentGift = giftList.get(0);
            }
            lastGiftId = currentGift.getId();
        }
    }

    public static void show(Context context, AdListener listener) {
        refreshGift();
        // currentGift is passed as is and may be null when no gift was found.
        GiftDisplayActivity.start(context, currentGift, collectGifts(), listener);
        // Counted after the display starts, so the third show in a row is the last one for this
        // gift.
        advanceCounter();
    }

    public static boolean isGiftReady() {
        refreshGift();
        return currentGift != null && !currentGift.isInstalled() && !currentGift.isHidden();
    }

    public static void advanceCounter() {
        shownCount++;
        if (shownCount == 3) {
            shownCount = 0;
            currentGift = null;
        }
    }

    private static ArrayList<GiftEntity> collectGifts() {
        ArrayList<GiftEntity> result = new ArrayList<>();
        GiftRepository repository = AppWallManager.getInstance().getGiftRepository();
        if (repository == null) {
            return result;
        }
        List<GiftEntity> giftList = repository.getGifts(new GiftRepository.Filter() {
            @Override
            public boolean test(GiftEntity entity) {
                return entity.isHidden() || entity.isInstalled();
            }
        });
        if (giftList == null || giftList.size() == 0) {
            return result;
        }
        // Stops at three gifts and skips the one matching lastGiftId, which is the current gift
        // after a refresh, so it is not listed twice.
        for (int i = 0; i < giftList.size() && result.size() < 3; i++) {
            GiftEntity gift = giftList.get(i);
            if (gift.getId() != lastGiftId) {
                result.add(gift);
            }
        }
        return result;
    }
}
