/*
 * Maps a filter index to the string resource for its display name and to the drawable resource for
 * its thumbnail. Both methods test the same 26 indices, 0 through 25, one branch per index. Any
 * other value falls back to the "none" name and the original thumbnail. Because the two lookups
 * share these indices, a filter list can take the label and the preview for one position from the
 * same number.
 */
package com.prisario.photoeditor.puzzle.editor;

import com.prisario.photoeditor.R;

public class FilterResources {

    /**
     * Each index from 0 to 25 matches exactly one branch. The order of the checks has no effect on
     * the result because no two branches test the same value. For example, 22 returns filter_n1977
     * and 3 returns filter_skinwhiten. Adding a filter means adding a branch here and the matching
     * one in getFilterThumbRes.
     */
    public static int getFilterNameRes(int i) {
        if (i == 0) {
            return R.string.filter_none;
        }
        if (i == 12) {
            return R.string.filter_blackcat;
        }
        if (i == 4) {
            return R.string.filter_romance;
        }
        if (i == 8) {
            return R.string.filter_amaro;
        }
        if (i == 7) {
            return R.string.filter_brannan;
        }
        if (i == 14) {
            return R.string.filter_Earlybird;
        }
        if (i == 16) {
            return R.string.filter_hudson;
        }
        if (i == 23) {
            return R.string.filter_inkwell;
        }
        if (i == 15) {
            return R.string.filter_kevin;
        }
        if (i == 22) {
            return R.string.filter_n1977;
        }
        if (i == 9) {
            return R.string.filter_nashville;
        }
        if (i == 1) {
            return R.string.filter_pixar;
        }
        if (i == 6) {
            return R.string.filter_walden;
        }
        if (i == 18) {
            return R.string.filter_antique;
        }
        if (i == 2) {
            return R.string.filter_beauty;
        }
        if (i == 17) {
            return R.string.filter_cool;
        }
        if (i == 21) {
            return R.string.filter_evergreen;
        }
        if (i == 5) {
            return R.string.filter_fairytale;
        }
        if (i == 19) {
            return R.string.filter_nostalgia;
        }
        if (i == 20) {
            return R.string.filter_latte;
        }
        if (i == 13) {
            return R.string.filter_warm;
        }
        if (i == 10) {
            return R.string.filter_sunrise;
        }
        if (i == 11) {
            return R.string.filter_sunset;
        }
        if (i == 3) {
            return R.string.filter_skinwhiten;
        }
        if (i == 24) {
            return R.string.filter_sketch;
        }
        if (i == 25) {
            return R.string.filter_toon;
        }
        // Negative indices, 26 and above all reach this line and get the same resource as index 0.
        return R.string.filter_none;
    }

    /**
     * Tests the same index set as getFilterNameRes, so a name and a thumbnail fetched with one
     * index belong together. Indices 2 and 3 give filter_thumb_beauty_skin and
     * filter_thumb_beauty_white, which pair with the names beauty and skinwhiten.
     */
    public static int getFilterThumbRes(int i) {
        if (i == 0) {
            return R.drawable.filter_thumb_original;
        }
        if (i == 12) {
            return R.drawable.filter_thumb_blackcat;
        }
        if (i == 4) {
            return R.drawable.filter_thumb_romance;
        }
        if (i == 8) {
            return R.drawable.filter_thumb_amoro;
        }
        if (i == 7) {
            return R.drawable.filter_thumb_brannan;
        }
        if (i == 14) {
            return R.drawable.filter_thumb_earlybird;
        }
        if (i == 16) {
            return R.drawable.filter_thumb_hudson;
        }
        if (i == 23) {
            return R.drawable.filter_thumb_inkwell;
        }
        if (i == 15) {
            return R.drawable.filter_thumb_kevin;
        }
        if (i == 22) {
            return R.drawable.filter_thumb_1977;
        }
        if (i == 9) {
            return R.drawable.filter_thumb_nashville;
        }
        if (i == 1) {
            return R.drawable.filter_thumb_piaxr;
        }
        if (i == 6) {
            return R.drawable.filter_thumb_walden;
        }
        if (i == 18) {
            return R.drawable.filter_thumb_antique;
        }
        if (i == 2) {
            return R.drawable.filter_thumb_beauty_skin;
        }
        if (i == 3) {
            return R.drawable.filter_thumb_beauty_white;
        }
        if (i == 17) {
            return R.drawable.filter_thumb_cool;
        }
        if (i == 21) {
            return R.drawable.filter_thumb_evergreen;
        }
        if (i == 5) {
            return R.drawable.filter_thumb_fairytale;
        }
        if (i == 19) {
            return R.drawable.filter_thumb_nostalgia;
        }
        if (i == 20) {
            return R.drawable.filter_thumb_latte;
        }
        if (i == 13) {
            return R.drawable.filter_thumb_warm;
        }
        if (i == 10) {
            return R.drawable.filter_thumb_sunrise;
        }
        if (i == 11) {
            return R.drawable.filter_thumb_sunset;
        }
        if (i == 24) {
            return R.drawable.filter_thumb_sketch;
        }
        if (i == 25) {
            return R.drawable.filter_thumb_toon;
        }
        // Out-of-range indices fall back to the same thumbnail as index 0.
        return R.drawable.filter_thumb_original;
    }
}
