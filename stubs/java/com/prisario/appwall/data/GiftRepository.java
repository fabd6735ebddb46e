/*
 * Stand-in for the app wall library: the promoted apps. The maker's server cannot be had here, so
 * the list is empty unless a caller adds gifts.
 */
package com.prisario.appwall.data;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

public class GiftRepository {

    public interface Filter {
        /** True for a gift to leave out. */
        boolean test(GiftEntity entity);
    }

    private final List<GiftEntity> gifts = new ArrayList<>();

    public void addGift(GiftEntity gift) {
        gifts.add(gift);
    }

    public List<GiftEntity> getGifts(Filter filter) {
        List<GiftEntity> result = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            if (filter == null || !filter.test(gift)) {
                result.add(gift);
            }
        }
        return result;
    }
}
