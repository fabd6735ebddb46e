package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.photoeditor.action.CropAction;

/**
 * Action bar with save and undo buttons
 */
public class ActionBar extends RestorableView {

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photoeditor_actionbar;
    }

    /**
     * Selected state of save button
     */
    public void setSaveSelected(boolean selected) {
        findViewById(R.id.save_button).setSelected(selected);
    }

    /**
     * Update button states based on whether an action can be undone
     *
     * @param canUndo The action can be undone
     * @param canRedo The action can be redone
     */
    public void updateButtonStates(boolean canUndo, boolean canRedo) {
        setViewEnabled(R.id.undo_button, canUndo);
        setViewEnabled(R.id.redo_button, canRedo);
        // Save also stays enabled with nothing to undo while a crop is pending, so a crop can be
        // committed before it reaches history.
        setViewEnabled(R.id.save_button, canUndo || CropAction.cropPending);
        // Selected state marks the pending crop; it is cleared again whenever the crop is
        // confirmed or cancelled.
        setSaveSelected(CropAction.cropPending);
    }

    /**
     * Does nothing when no save action has been registered yet.
     */
    public void runSaveAction() {
        Runnable runnable = clickActions.get(R.id.save_button);
        if (runnable != null) {
            runnable.run();
        }
    }

    public boolean isSaveEnabled() {
        return findViewById(R.id.save_button).isEnabled();
    }

    /**
     * Triggers the cancel button's registered action, if any, as if it had been tapped.
     */
    public void doBackOperation() {
        Runnable runnable = clickActions.get(R.id.cancel_button);
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Undo, redo and save start disabled; save is enabled on inflate only if a crop is already
        // pending.
        updateButtonStates(false, false);
    }
}
