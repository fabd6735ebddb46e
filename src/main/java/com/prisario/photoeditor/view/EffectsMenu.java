package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.R;

/**
 * Menu of toggle effect options
 */
public class EffectsMenu extends com.prisario.photoeditor.view.RestorableView {

    public EffectsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Taps on an item that is already selected are ignored, so an effect is never toggled off
     * here; deselectAll() is the only way out.
     */
    private void toggleItem(final OnToggleListener listener,
                            final int id, final int layoutId) {
        setClickAction(id, new Runnable() {
            public void run() {
                boolean selected = findViewById(id).isSelected();
                if (!selected) {
                    setViewSelected(id, listener.onToggle(selected, id, layoutId));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photoeditor_effects_menu;
    }

    /**
     * Walks only the direct children of the toggles group, so their ids must match the ids
     * registered as toggle items.
     */
    public void deselectAll() {
        ViewGroup vg = (ViewGroup) findViewById(R.id.toggles);
        int numItems = vg.getChildCount();
        for (int i = 0; i < numItems; i++) {
            View child = vg.getChildAt(i);
            if (child.isSelected()) {
                setViewSelected(child.getId(), false);
            }
        }
    }

    /**
     * @param listener Register listener to handle effect activation or
     * deactivation, and add onclick handlers for the items
     */
    public void setOnToggleListener(OnToggleListener listener) {
        // Auto-fix has layout id 0 because it opens no gallery.
        toggleItem(listener, R.id.auto_fix_button, 0);
        toggleItem(listener, R.id.crop_button, R.layout.photoeditor_effects_crop);
        toggleItem(listener, R.id.exposure_button, R.layout.photoeditor_effects_exposure);
        toggleItem(listener, R.id.filter_button, R.layout.photoeditor_effects_filter);
        toggleItem(listener, R.id.rotate_button, R.layout.photoeditor_effects_rotate);
        toggleItem(listener, R.id.tone_button, R.layout.photoeditor_effects_color);
        toggleItem(listener, R.id.doodle_button, R.layout.photoeditor_effects_doodle);
        // Mosaic shares the filter gallery layout.
        toggleItem(listener, R.id.mosaic_button, R.layout.photoeditor_effects_filter);
    }

    public interface OnToggleListener {
        /**
         * Handle activation of an effect
         * @param cached Whether the item is currently selected
         * @param viewId Id of view selected
         * @param layoutId Layout to inflate for related gallery
         * @return New selected state of the item
         */
        boolean onToggle(boolean cached, int viewId, int layoutId);
    }
}
