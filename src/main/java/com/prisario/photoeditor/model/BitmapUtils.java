package com.prisario.photoeditor.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: saving, paths of Uris, and the mosaic looks (pixelate, blur), computed on the
 * bitmap's pixels.
 */
public class BitmapUtils {
    /** Side of a pixelate block, in pixels of a 1000 pixel wide image. */
    private static final int BLOCK = 16;
    /**
     * Each pixel averages up to 2 * 8 + 1 = 17 pixels in each direction.
     */
    private static final int BLUR_RADIUS = 8;

    public enum BrushMode {
        MOSAIC, ERASER
    }

    /** Writes the bitmap completely before it returns; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        File parent = file.getParentFile();
        if (parent != null) {
            // A failed mkdirs shows up as the FileOutputStream throwing, which returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 95 counts for JPEG only; lossless formats ignore it.
            return bitmap.compress(format, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeStream(out);
        }
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing is left to do with a stream that cannot close
            }
        }
    }

    /** The file behind a file Uri or a media Uri; null when there is none. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A null cursor or an empty result gives null. A provider that refuses the query or the
        // column also gives null rather than an exception.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The image in square blocks of one colour, each the average of its pixels. */
    public static Bitmap pixelate(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        // 16 pixels for every 1000 of the longer side, and never under 2: 3000 wide gives 48, and
        // 100 wide gives 2.
        int block = Math.max(2, Math.max(width, height) * BLOCK / 1000);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += block) {
            for (int left = 0; left < width; left += block) {
                // Blocks at the right and bottom edges are clipped to the image.
                int bottom = Math.min(height, top + block), right = Math.min(width, left + block);
                // Long sums cannot overflow however many pixels a block holds.
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        // The unsigned shift keeps alpha at 0..255; a signed shift would turn
                        // alpha of 128 and above negative.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                // This counts the clipped block's pixels, so edge blocks are averaged over what
                // they really cover.
                int n = (bottom - top) * (right - left);
                int average = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = average;
                    }
                }
            }
        }
        return fromPixels(pixels, width, height);
    }

    /** A box blur, applied across and then down, BLUR_RADIUS pixels each way. */
    public static Bitmap blur(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] across = new int[pixels.length];
        boxBlur(pixels, across, width, height, 1, width);
        boxBlur(across, pixels, height, width, width, 1);
        return fromPixels(pixels, width, height);
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines of the given length, step
     * between neighbours, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                // The window is clipped at the ends, so edge pixels average fewer neighbours, down
                // to 9 at the first and last.
                int from = Math.max(0, i - BLUR_RADIUS), to = Math.min(length - 1, i + BLUR_RADIUS);
                long a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int c = in[base + j * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                // The in and out arrays must differ. Writing in place would feed already blurred
                // values into later windows.
                out[base + i * step] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
    }

    /**
     * ARGB_8888 keeps the averaged alpha.
     */
    static Bitmap fromPixels(int[] pixels, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
