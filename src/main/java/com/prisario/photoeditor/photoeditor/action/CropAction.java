package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.photoeditor.editor.EditorController;
import com.prisario.photoeditor.ui.PhotoEditorActivity;

/**
 * The crop tool of the editor: shows a crop frame over the photo and, once confirmed, crops the
 * photo to it as one edit step.
 */
public class CropAction extends EffectAction {
    /** A crop frame is on the photo and not confirmed yet. */
    public static boolean cropPending;
    /**
     * True between onBegin and onEnd. Both flags are static, so they are shared by every
     * CropAction.
     */
    public static boolean active;

    private CropView cropView;
    private boolean executed;

    public CropAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The shape of a frame of the aspect ratio (width by height), for CropView.init. */
    public static RectF fromAspectRatio(float ratio) {
        return new RectF(0, 0, ratio, 1);
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    @Override
    protected void onBegin() {
        cropPending = true;
        active = true;
        // Reset so that a confirmation from an earlier crop cannot apply to this one.
        executed = false;
        cropView = new CropView(getContext(), null);
        cropView.setId(R.id.fullscreen_effect_tool);
        ((PhotoEditorActivity) getContext()).getTouchParent().addView(cropView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cropView.setPhotoBounds(controller.getPhotoBounds());
        cropView.init(new RectF(), 0.8f);
        controller.updateView();
    }

    @Override
    protected void onEnd() {
        active = false;
        if (executed) {
            // The bounds are read now, while the crop view still holds them; the filter uses them
            // later.
            final RectF bounds = cropView.getCropBounds();
            controller.applyEffect(new EditorController.Filter() {
                @Override
                public Bitmap apply(Bitmap source) {
                    return crop(source, bounds);
                }
            });
            // modified is set only when a crop was applied.
            modified = true;
        }
        // Cleared whether or not the crop was applied.
        cropPending = false;
        executed = false;
    }

    /** The part of the bitmap inside the bounds relative to it. */
    static Bitmap crop(Bitmap source, RectF bounds) {
        // The bounds are fractions of the bitmap: in a 1000 pixel wide image, left 0.1 and width
        // 0.5 give left 100 and width 500.
        int left = Math.round(bounds.left * source.getWidth()), top = Math.round(bounds.top * source.getHeight());
        // The size is clamped to stay inside the bitmap and to at least 1 pixel.
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(bounds.width() * source.getWidth())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(bounds.height() * source.getHeight())));
        int[] pixels = new int[width * height];
        // The stride is width, matching the width of the pixels array.
        source.getPixels(pixels, 0, width, left, top, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
