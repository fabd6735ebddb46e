/*
 * Static helpers for normalizing angles, clamping values, checking and rounding up to powers of
 * two, and mapping rotation degrees to EXIF orientation codes and back. The two mapping methods
 * invert each other for 0, 90, 180 and 270 degrees.
 */
package photo.view.hd.gallery.tool;

public final class MathUtil {

    /**
     * Brings any angle into [0, 360). For example, -90 gives n = -1 and returns 270, 450 gives n =
     * 1 and returns 90, and exactly 360 is turned into 0 at the end.
     */
    public static float normalizeDegrees (float rotation) {
        if (rotation == 0) return 0;
        float turns = rotation / 360;
        int n = 0;
        if (rotation < 0) {
            n = (int)(turns - 1);
        } else if (rotation > 360) {
            n = (int) turns;
        }
        rotation -= n * 360.0F;
        if (rotation == 360) rotation = 0;
        return rotation;
    }

    public static int clamp (int x, int min, int max) {
        if (x < min) return min;
        if (x > max) return max;
        return x;
    }

    public static long clampLong (long x, long min, long max) {
        if (x < min) return min;
        if (x > max) return max;
        return x;
    }

    public static boolean isPowerOfTwo (int x) {
        return (x & -x) == x;
    }

    public static int degreesToExifOrientation (float degrees) {
        if (degrees == 0) return 1;
        else if (degrees == 90) return 6;
        else if (degrees == 180) return 3;
        else if (degrees == 270) return 8;
        return 1;
    }

    /**
     * Returns 0, 1, -1, 2, -2 and so on for index 0, 1, 2, 3, 4.
     */
    public static int spiralOffset (int index) {
        if (index == 0) return 0;
        --index;
        return (index / 2 + 1) * (index % 2 != 0 ? -1 : 1);
    }

    /**
     * Copies the highest set bit of x - 1 into every lower bit, then adds one. For example, 5
     * becomes 4, then 7, then 8, while 8 stays 8.
     */
    public static int nextPowerOfTwo (int x) {
        x = x - 1;
        x = x | (x >>> 16);
        x = x | (x >>> 8);
        x = x | (x >>> 4);
        x = x | (x >>> 2);
        x = x | (x >>> 1);
        return x + 1;
    }

    public static float exifOrientationToDegrees (int orientation) {
        if (orientation == 6) return 90;
        else if (orientation == 3) return 180;
        else if (orientation == 8) return 270;
        return 0;
    }

}
