package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.editor.EditorController;

/**
 * Turns the photo a quarter clockwise on each tap. With the flip of FlipAction, the turns of one
 * visit of the rotate tools make one edit step.
 */
public class RotateAction extends EffectAction {
    /**
     * Shared with FlipAction, these describe the whole transform of the current step, from the
     * photo before it.
     */
    static int turns;
    static boolean flipped;

    public RotateAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBegin() {
        // With no active effect the next change is a new step, so the transform starts again from
        // none.
        if (!controller.isEffectActive()) {
            turns = 0;
            flipped = false;
        }
        // After a flip a clockwise turn of the photo is a counter-clockwise turn before the mirror.
        turns += flipped ? 3 : 1;
        applyTransform(controller);
    }

    static void applyTransform(EditorController controller) {
        // The values are copied, so replays of this step keep them after later taps change the
        // statics.
        final int quarterTurns = turns % 4;
        final boolean flip = flipped;
        controller.applyEffect(new EditorController.Filter() {
            @Override
            public Bitmap apply(Bitmap source) {
                return transform(source, quarterTurns, flip);
            }
        });
        modified = true;
    }

    /** Turns the bitmap clockwise by quarter turns, then mirrors it left to right if asked. */
    static Bitmap transform(Bitmap source, int quarterTurns, boolean flip) {
        int width = source.getWidth(), height = source.getHeight();
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        // Odd quarter turns swap the width and the height.
        boolean swap = quarterTurns % 2 == 1;
        int outWidth = swap ? height : width, outHeight = swap ? width : height;
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx, ny;
                switch (quarterTurns) {
                    case 1:
                        // Clockwise: on a 3x2 image the top-left pixel (0,0) goes to (1,0), the
                        // top-right of the 2 wide result.
                        nx = height - 1 - y;
                        ny = x;
                        break;
                    case 2:
                        nx = width - 1 - x;
                        ny = height - 1 - y;
                        break;
                    case 3:
                        nx = y;
                        ny = width - 1 - x;
                        break;
                    default:
                        nx = x;
                        ny = y;
                        break;
                }
                if (flip) {
                    // The mirror is taken in output coordinates, after the turn.
                    nx = outWidth - 1 - nx;
                }
                out[ny * outWidth + nx] = in[y * width + x];
            }
        }
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, outWidth, 0, 0, outWidth, outHeight);
        return result;
    }
}
