/*
 * Checks the pixel tools on tiny bitmaps whose expected values can be worked out by hand. It
 * covers pixelate averaging into blocks, blur softening a hard edge, the named adjustments of
 * EffectAction.adjust, and the quarter turns of RotateAction.transform with and without the
 * mirror.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.graphics.Bitmap;

import com.prisario.photoeditor.model.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

    private static Bitmap gradient(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Builds an opaque grey ramp from 0 at the left to 255 at the right; the width
                // must be at least 2 because the divisor is width - 1. For a width of 3 the greys
                // are 0, 127 and 255.
                int v = x * 255 / (width - 1);
                bitmap.setPixel(x, y, 0xff000000 | v << 16 | v << 8 | v);
            }
        }
        return bitmap;
    }

    @Test
    public void pixelateMakesBlocksOfTheirAverageAndBlurSmoothsEdges() {
        // Unset pixels stay fully transparent, so one red and one blue among four pixels average
        // to the value below; the 127 alpha fits a block of four pixels, and (3, 3) lies in an
        // all-transparent block that stays 0.
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, 0xffff0000);
        source.setPixel(1, 1, 0xff0000ff);
        Bitmap blocks = BitmapUtils.pixelate(source);
        // The average 0x7f3f003f, kept premultiplied by the bitmap, reads back a step lower.
        assertEquals(0x7f3e003e, blocks.getPixel(0, 0));
        assertEquals(blocks.getPixel(0, 0), blocks.getPixel(1, 1));
        assertEquals(0, blocks.getPixel(3, 3));

        // A black-to-white step at x 10: the pixels on either side must become in-between greys,
        // while pixel 0, far from the edge, stays black.
        Bitmap edge = Bitmap.createBitmap(20, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            edge.setPixel(x, 0, x < 10 ? 0xff000000 : 0xffffffff);
        }
        Bitmap blurred = BitmapUtils.blur(edge);
        int left = blurred.getPixel(9, 0) & 0xff, right = blurred.getPixel(10, 0) & 0xff;
        assertEquals(true, left > 0 && left < right && right < 255);
        assertEquals(0xff000000, blurred.getPixel(0, 0));
    }

    @Test
    public void adjustmentsChangeEachPixelByTheirRule() {
        Bitmap dim = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        dim.setPixel(0, 0, 0xff404040);
        dim.setPixel(1, 0, 0xff808080);
        // autofix stretches the range, so the darker 0x40 becomes black and the lighter 0x80
        // becomes white.
        assertEquals(0xff000000, EffectAction.adjust(dim, "autofix", 0).getPixel(0, 0));
        assertEquals(0xffffffff, EffectAction.adjust(dim, "autofix", 0).getPixel(1, 0));
        // With 0x40 = 64, brightness gives 64 × 1.25 = 80 (0x50) and contrast around 128 gives (64
        // − 128) × 1.5 + 128 = 32 (0x20); warmth 25 adds 25 to red and takes 25 from blue, giving
        // 89 and 39.
        assertEquals(0xff505050, EffectAction.adjust(dim, "brightness", 1.25f).getPixel(0, 0));
        assertEquals(0xff202020, EffectAction.adjust(dim, "contrast", 1.5f).getPixel(0, 0));
        assertEquals(0xff594027, EffectAction.adjust(dim, "warmth", 25).getPixel(0, 0));
        Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        red.setPixel(0, 0, 0xffff0000);
        // Saturation 0 turns pure red into grey 76 (0x4c), which is 0.299 × 255.
        assertEquals(0xff4c4c4c, EffectAction.adjust(red, "saturation", 0).getPixel(0, 0));
    }

    @Test
    public void turnsAndTheMirrorMoveEachPixel() {
        Bitmap source = gradient(3, 2);
        source.setPixel(0, 0, 0xffff0000);
        // One quarter turn of the 3x2 source gives 2x3 and moves the red top-left pixel to the top
        // right, a clockwise turn; two turns put it at the bottom right (2, 1), and three put it
        // at the bottom left (0, 2).
        Bitmap turned = RotateAction.transform(source, 1, false);
        assertEquals(2, turned.getWidth());
        assertEquals(0xffff0000, turned.getPixel(1, 0));
        assertEquals(0xffff0000, RotateAction.transform(source, 2, false).getPixel(2, 1));
        assertEquals(0xffff0000, RotateAction.transform(source, 3, false).getPixel(0, 2));
        // The mirror alone swaps left and right; with one turn the red pixel ends at (0, 0), which
        // matches turning first to (1, 0) and then mirroring.
        assertEquals(0xffff0000, RotateAction.transform(source, 0, true).getPixel(2, 0));
        assertEquals(0xffff0000, RotateAction.transform(source, 1, true).getPixel(0, 0));
    }
}
