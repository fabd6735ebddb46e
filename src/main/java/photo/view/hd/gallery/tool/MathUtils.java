package photo.view.hd.gallery.tool;

public class MathUtils {

    public static final float smoothApproach(float current, float target, float speed) {
        // The speed is multiplied by four; for example speed 0.1 moves 40% of the distance per
        // step.
        return approachStep(current, target, speed * 4.0F);
    }

    /**
     * If min exceeds max, a value below min still returns min.
     */
    public static final int clamp(int value, int min, int max) {
        if (value < min)
            value = min;
        else if (value > max)
            value = max;
        return value;
    }

    public static final boolean isInside(float left, float right, float top,
                                         float bottom, float x, float y) {
        // Edges count as inside.
        return !(x < left || x > right || y < top || y > bottom);
    }

    public static final float clampFloat(float value, float min, float max) {
        if (value < min)
            value = min;
        else if (value > max)
            value = max;
        return value;
    }

    /**
     * Moves s toward d by the fraction i and snaps to d when the step is tiny or would go past d.
     */
    private static final float approachStep(float s, float d, float i) {
        if (s == d) { // Aiming the same point. Return destination value.
            return d;
        }
        float value = s + ((d - s) * i); // Calculate the start value to
                                         // the endpoint value.
        if (Math.abs(value - s) < .0001f) {
            return d; // the difference between calculated value and the
                      // starting value is very small,
                      // consider that can ignore, return the endpoint
                      // value.
        } else if (value == s) {
            return d; // Calculation of value equals to the starting value.
                      // Return the destination value.
        } else if (s > d && value < d) {
            return d; // The starting value is greater than the ending
                      // value and the calculated
                      // value is less than the destination value. Return
                      // the end value.
        } else if (s < d && value > d) {
            return d; // The starting value is less than the ending value
                      // and the calculated
                      // value is greater than the destination value.
                      // return the end value.
        } else {
            return value; // Other cases return the calculated value.
        }
    }

}
