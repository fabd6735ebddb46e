/*
 * Runs a photo change through the EditorController when begin is called, choosing the change by
 * the view's layout tag. begin stores the controller and action context that subclasses use in
 * onBegin and onEnd. end calls onEnd only if begin came before, and runs its callback in either
 * case. The tag's text before a colon names the change, and the number after it is parsed when the
 * filter runs; adjust then recomputes each pixel and keeps its alpha. A "result" tag instead waits
 * for the activity to deliver encoded image bytes, whose decoded bitmap becomes the step.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.photoeditor.editor.EditorController;
import com.prisario.photoeditor.ui.PhotoEditorActivity;

/**
 * An item of the effects: a tap selects it, begin applies its change to the photo as one edit
 * step. Which change is given by the item's tag in the layout: "autofix", "brightness:F",
 * "contrast:F", "saturation:F" (F a factor), "warmth:N" (added to red, taken from blue), or
 * "result" for the filter and mosaic screens, whose returned image becomes the step.
 */
public class EffectAction extends TextView {

    public interface OnEffectClickListener {
        void onSelect();

        void onDeselect();
    }

    public static boolean needsReset;
    public static boolean modified;
    public static boolean active;

    /**
     * Set by begin and null until then, so onBegin and onEnd rely on begin coming first.
     */
    protected EditorController controller;
    protected ActionContext actionContext;
    private OnEffectClickListener listener;
    /**
     * True between begin and end; it keeps onEnd from running twice.
     */
    private boolean started;

    public EffectAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect();
                }
            }
        });
    }

    public void setListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    public void begin(EditorController controller, ActionContext actionContext) {
        this.controller = controller;
        this.actionContext = actionContext;
        started = true;
        active = true;
        onBegin();
    }

    /** Ends the effect, if it runs, then runs the callback. */
    public void end(Runnable callback) {
        if (started) {
            started = false;
            active = false;
            onEnd();
        }
        if (callback != null) {
            callback.run();
        }
    }

    public boolean isStarted() {
        return started;
    }

    protected void onBegin() {
        String tag = getTag() == null ? "" : getTag().toString();
        if (tag.equals("result")) {
            ((PhotoEditorActivity) getContext()).setResultCallback(new PhotoEditorActivity.ResultCallback() {
                @Override
                public void onResult(byte[] data) {
                    // The filter ignores its source and returns this decoded bitmap.
                    final Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
                    controller.applyEffect(new EditorController.Filter() {
                        @Override
                        public Bitmap apply(Bitmap source) {
                            return result;
                        }
                    });
                    modified = true;
                }
            });
            return;
        }
        // "brightness:1.2" splits into the kind and "1.2"; a tag without a colon, such as
        // "autofix", gives a value of 0.
        final String[] parts = tag.split(":");
        controller.applyEffect(new EditorController.Filter() {
            @Override
            public Bitmap apply(Bitmap source) {
                // The value is parsed inside apply, so it is parsed again each time the controller
                // reruns its history.
                return adjust(source, parts[0], parts.length > 1 ? Float.parseFloat(parts[1]) : 0);
            }
        });
        modified = true;
        // A toggle of the menu (no gallery item, so no listener) has nothing to confirm: its step stays.
        if (listener == null) {
            controller.finishEffect();
        }
    }

    protected void onEnd() {
    }

    /** The colour change named by the tag, on each pixel. */
    static Bitmap adjust(Bitmap source, String kind, float value) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Per-channel minimum and maximum, filled only for autofix.
        int[] low = {255, 255, 255}, high = {0, 0, 0};
        if (kind.equals("autofix")) {
            for (int c : pixels) {
                for (int k = 0; k < 3; k++) {
                    // k values 0, 1 and 2 pick red, green and blue from bits 16, 8 and 0.
                    int v = (c >> (16 - 8 * k)) & 0xff;
                    low[k] = Math.min(low[k], v);
                    high[k] = Math.max(high[k], v);
                }
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float[] rgb = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
            // Luminance-weighted grey of the untouched pixel, computed before the channel loop so
            // saturation pulls all three channels towards the same value.
            float gray = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
            for (int k = 0; k < 3; k++) {
                switch (kind) {
                    case "autofix":
                        // Stretches each channel to 0..255: with low 50 and high 200, 125 becomes
                        // 127.5; a flat channel is left as it is.
                        rgb[k] = high[k] > low[k] ? (rgb[k] - low[k]) * 255f / (high[k] - low[k]) : rgb[k];
                        break;
                    case "brightness":
                        rgb[k] *= value;
                        break;
                    case "contrast":
                        // Spreads values around mid-grey: a factor of 1.5 turns 200 into 236.
                        rgb[k] = (rgb[k] - 128) * value + 128;
                        break;
                    case "saturation":
                        rgb[k] = gray + (rgb[k] - gray) * value;
                        break;
                    case "warmth":
                        // A warmth of 10 adds 10 to red and takes 10 from blue; green stays.
                        rgb[k] += k == 0 ? value : k == 2 ? -value : 0;
                        break;
                    // An unknown kind leaves the colours as they are, yet still returns a new
                    // bitmap.
                    default:
                        break;
                }
            }
            // Keeps the source alpha and rebuilds the colour channels after clamping.
            pixels[i] = (c & 0xff000000) | clamp(rgb[0]) << 16 | clamp(rgb[1]) << 8 | clamp(rgb[2]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(float value) {
        // Rounds, then limits to 0..255, so 127.5 gives 128 and 300 gives 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
