/*
 * Hosts the effects menu and, once an item is toggled, replaces it with a scrolling gallery of
 * that effect's options while driving the lifecycle of the active EffectAction. setup must run
 * first, because it assigns the controller, menu and toolbar button fields that the other methods
 * use. A toggle flows from EffectsMenu through onToggle into onEffectToggled, which builds the
 * gallery, and/or selectEffect, which starts an effect that is itself a menu item. saveEffect,
 * cancelEffect and doBackOperation later end the effect through confirmEffect and may tear the
 * gallery down with closeGallery. State is also shared through the static flags
 * EffectAction.needsReset, CropAction.cropPending and DoodleAction.hasChanges.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.photoeditor.action.ActionContext;
import com.prisario.photoeditor.photoeditor.action.CropAction;
import com.prisario.photoeditor.photoeditor.action.DoodleAction;
import com.prisario.photoeditor.photoeditor.action.EffectAction;
import com.prisario.photoeditor.photoeditor.action.FlipAction;
import com.prisario.photoeditor.photoeditor.action.RotateAction;
import com.prisario.photoeditor.photoeditor.editor.EditorController;
import com.prisario.photoeditor.ui.PhotoEditorActivity;
import com.prisario.photoeditor.view.callback.BitmapCallback;

/**
 * A bar containing the different possible effects
 * Swaps contained toggle list with gallery when an effect is selected
 */
public class EffectsBar extends LinearLayout {

    /**
     * Assigned only in setup; every effect is begun with it, and closeGallery and doBackOperation
     * call it directly.
     */
    private EditorController actionManager;

    //View containing list of effect icons
    private EffectsMenu effectsMenu;

    //Gallery displaying available icon options
    private View galleryView;

    //Effect container within gallery
    private ViewGroup effectContainer;

    //Currently selected effect
    private EffectAction currentEffect;

    //Layout inflater
    private final LayoutInflater inflater;

    private View bottomToolbar;
    private TextView titleText;
    private ImageView saveButton;
    private ImageView cancelButton;
    private View redoButton;
    private View undoButton;
    /**
     * Looked up from the activity in setup; they stay hidden except while the doodle tool is the
     * selected tool.
     */
    private View doodleUndoButton;
    private View doodleRedoButton;
    private View doodlePaintSizeButton;
    private View doodlePaintColorButton;
    private View doodleEraserButton;
    /**
     * Last menu id handled by onToggle. It is never cleared, so closeGallery keeps treating the
     * doodle tool as selected until another item is toggled.
     */
    public int selectedToolId;

    private PhotoEditorActivity activity;

    public EffectsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast fails for any context that is not a PhotoEditorActivity, so the bar can only be
        // inflated inside that activity.
        this.activity = (PhotoEditorActivity) context;
    }

    /**
     * Starts an effect whose EffectAction is the menu item itself, found by resId inside
     * effectsMenu. The previous effect is ended and the tool views are cleared first, so two
     * effects are never begun at once.
     */
    private void selectEffect(int resId) {
        if (currentEffect != null) {
            currentEffect.end(null);
        }
        currentEffect = null;
        effectsMenu.deselectAll();
        clearEffectTool();
        activity.clearSecondBar();
        currentEffect = (EffectAction) effectsMenu.findViewById(resId);
        currentEffect.begin(actionManager,
                new ActionContext(activity.getSecondBar(), inflater));
        // The doodle branch reads its buttons from galleryView, so the doodle gallery must already
        // be inflated; onToggle therefore calls onEffectToggled before this method for the doodle
        // item.
        if (currentEffect instanceof DoodleAction) {
            final DoodleAction doodle = (DoodleAction) currentEffect;
            // The bitmap arrives through a callback, so the doodle may be begun before its source
            // bitmap is set.
            actionManager.fetchBitmap(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    doodle.setSrcBitmap(bitmap);
                }
            });

            doodlePaintSizeButton = galleryView.findViewById(R.id.doodle_paint_size);
            doodlePaintSizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doodle.showPaintSize();
                    setSelectState(v);
                }
            });

            doodlePaintColorButton = galleryView.findViewById(R.id.doodle_paint_color);
            doodlePaintColorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doodle.showPaintColor();
                    setSelectState(v);
                }
            });

            doodleEraserButton = galleryView.findViewById(R.id.doodle_eraser);
            doodleEraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doodle.selectEraser();
                    setSelectState(v);
                }
            });

            doodleUndoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doodle.undo();
                }
            });

            doodleRedoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doodle.redo();
                }
            });

            // Undo and redo start dimmed and disabled because a fresh doodle has no strokes; the
            // doodle is handed both buttons so it can update their state as strokes change.
            doodleRedoButton.setAlpha(0.5f);
            doodleRedoButton.setEnabled(false);
            doodleUndoButton.setAlpha(0.5f);
            doodleUndoButton.setEnabled(false);
            doodle.setUndoRedoButtons(doodleUndoButton, doodleRedoButton);
        }
    }

    /**
     * Load data and set up click listeners for a selected effect
     *
     * @param viewID ID of the toggled menu item
     * @param layoutId ID of the gallery layout to inflate
     */
    private void onEffectToggled(int viewID, int layoutId) {
        // Marks effects for reset and ends whatever effect was running before building the new
        // gallery; the end call gets no callback, so nothing waits for it to finish.
        EffectAction.needsReset = true;
        effectsMenu.deselectAll();
        if (currentEffect != null) {
            currentEffect.end(null);
        }
        currentEffect = null;
        clearEffectTool();
        activity.clearSecondBar();
        // The doodle gallery gets no SetupListenersTask because its buttons are wired in
        // selectEffect instead; every other layout must contain only EffectAction children for the
        // task's cast.
        if (layoutId == R.layout.photoeditor_effects_doodle) {
            showEffectGallery(layoutId, null);
        } else {
            showEffectGallery(layoutId, new SetupListenersTask());
        }

        // Crop has no separate start tap: its first gallery child is begun at once. The isEnabled
        // check keeps this from happening while the bar is still disabled in setup.
        if (viewID == R.id.crop_button) {
            EffectAction effectAction = (EffectAction) effectContainer.getChildAt(0);
            if (isEnabled() && !effectAction.isSelected()) {
                if (currentEffect != null && currentEffect.isStarted()) {
                    currentEffect.end(null);
                }
                currentEffect = effectAction;
                updateSelection(effectContainer, effectAction);
                clearEffectTool();
                activity.clearSecondBar();
                currentEffect.begin(actionManager, new ActionContext(activity.getSecondBar(), inflater));
            }
        }
    }

    /**
     * Display the effect gallery
     *
     * @param layoutId Layout to inflate
     * @param setupTask Run when inflation complete
     */
    private void showEffectGallery(int layoutId, Runnable setupTask) {
        // Only one gallery exists at a time; the old one is detached before a new one is inflated.
        if (galleryView != null) {
            removeView(galleryView);
        }

        galleryView = inflater.inflate(R.layout.photoeditor_effects_gallery, this, false);
        ViewGroup scrollView = (ViewGroup) galleryView.findViewById(R.id.scroll_view);
        // Inflated with the scroll view as parent but not attached, so the setup task can wire the
        // children through the effectContainer field before they are added.
        effectContainer = (ViewGroup) inflater.inflate(layoutId, scrollView, false);
        if (setupTask != null) {
            setupTask.run();
        }
        scrollView.addView(effectContainer);
        scrollView.scrollTo(0, 0);
        effectsMenu.setVisibility(View.GONE);
        // Index 1 places the gallery after the bar's first child, in the slot of the menu that was
        // just hidden.
        addView(galleryView, 1);
    }

    /**
     * Set only child to selected
     *
     * @param parent Parent of view to select
     * @param child Child to set as selected
     */
    private void updateSelection(ViewGroup parent, View child) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            // An already selected child falls through to the second branch and is deselected, so
            // callers pass only unselected children.
            if ((child == view) && !view.isSelected()) {
                view.setSelected(true);
            } else if (view.isSelected()) {
                view.setSelected(false);
            }
        }
    }

    private void clearEffectTool() {
        // The full-screen tool is looked up from the root view because it is attached outside this
        // bar; its parent is whatever currently holds it.
        View view = getRootView().findViewById(R.id.fullscreen_effect_tool);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        activity.getTouchParent().removeAllViews();
    }

    private void resetEffectSelection() {
        // Clears the selected state of every gallery child so a later tap on any of them passes
        // the isSelected check in onSelect again.
        EffectAction.needsReset = true;
        if (effectContainer != null) {
            for (int i = 0; i < effectContainer.getChildCount(); i++) {
                View view = effectContainer.getChildAt(i);
                view.setSelected(false);
            }
        }
    }

    /**
     * Register tool switching prompt
     *
     * @param effect Effect to focus when clicked
     */
    private void setupEffectListener(final EffectAction effect) {
        effect.setListener(new EffectAction.OnEffectClickListener() {
            @Override
            public void onSelect() {
                // Ignores taps while the bar is disabled or on the effect that is already active,
                // so re-tapping never restarts an effect.
                if (isEnabled() && !effect.isSelected()) {
                    if (currentEffect != null && currentEffect.isStarted()) {
                        currentEffect.end(null);
                    }
                    currentEffect = effect;
                    // Rotate and flip are not marked selected, so each tap runs them again instead
                    // of being swallowed by the isSelected check.
                    if (!(effect instanceof RotateAction) && !(effect instanceof FlipAction)) {
                        updateSelection(effectContainer, effect);
                    }
                    clearEffectTool();
                    activity.clearSecondBar();
                    currentEffect.begin(actionManager, new ActionContext(activity.getSecondBar(), inflater));
                }
            }

            @Override
            public void onDeselect() {
            }
        });
    }

    /**
     * Set up the data for each of the effect buttons
     * @param editorController Controls running, undoing, and saving effects
     */
    public void setup(final EditorController editorController) {
        this.actionManager = editorController;
        bottomToolbar = findViewById(R.id.bottom_toolbar);
        saveButton = (ImageView) activity.findViewById(R.id.save_button);
        cancelButton = (ImageView) activity.findViewById(R.id.cancel_button);
        redoButton = activity.findViewById(R.id.redo_button);
        undoButton = activity.findViewById(R.id.undo_button);
        doodleUndoButton = activity.findViewById(R.id.doodle_undo_btn);
        doodleRedoButton = activity.findViewById(R.id.doodle_redo_btn);
        // The bottom toolbar stays hidden until a tool other than the three menu-only effects is
        // toggled.
        bottomToolbar.setVisibility(GONE);
        titleText = (TextView) findViewById(R.id.tv_name);
        effectsMenu = (EffectsMenu) findViewById(R.id.effects_menu);

        effectsMenu.setOnToggleListener(new EffectsMenu.OnToggleListener() {
            @Override
            public boolean onToggle(boolean cached, int resId, int layoutId) {
                // EffectsMenu calls this only for an unselected item, so cached is always false
                // and the returned true marks the item selected.
                boolean selected = !cached;
                // These three effects have no gallery; they run straight from the menu item.
                if ((resId == R.id.redeye_button) || (resId == R.id.sharpen_button)
                        || (resId == R.id.auto_fix_button)) {
                    selectEffect(resId);
                } else if (resId == R.id.doodle_button) {
                    bottomToolbar.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    onEffectToggled(resId, layoutId);
                    selectEffect(resId);
                } else if (resId == R.id.mosaic_button) {
                    onEffectToggled(resId, layoutId);
                    selectEffect(resId);
                    ((PhotoEditorActivity) getContext()).openMosaic();
                } else if (resId == R.id.filter_button) {
                    onEffectToggled(resId, layoutId);
                    selectEffect(resId);
                    ((PhotoEditorActivity) getContext()).openFilter();
                } else {
                    bottomToolbar.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    onEffectToggled(resId, layoutId);
                }

                // Doodle has its own stroke history, so the editor-wide undo and redo buttons give
                // way to the doodle ones.
                if (resId == R.id.doodle_button) {
                    redoButton.setVisibility(View.GONE);
                    undoButton.setVisibility(View.GONE);
                    doodleUndoButton.setVisibility(View.VISIBLE);
                    doodleRedoButton.setVisibility(View.VISIBLE);
                }

                selectedToolId = resId;

                setBottomTitle(resId);
                // Posted so the controller redraws after the menu has finished applying the new
                // selection.
                effectsMenu.post(new Runnable() {
                    @Override
                    public void run() {
                        editorController.updateView();
                    }
                });
                return selected;
            }
        });
        // The bar starts disabled, so effect items ignore taps until the editor has a photo.
        setEnabled(false);
        findViewById(R.id.forget_state).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        findViewById(R.id.remember_state).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For crop, the confirm button clicks the activity's save button and refreshes the
                // editor; other effects reset editing instead.
                if (currentEffect instanceof CropAction) {
                    activity.findViewById(R.id.save_button).callOnClick();
                    actionManager.refresh();
                } else {
                    activity.resetEditing();
                }
            }
        });
    }

    public boolean closeGallery() {
        // Restores the editor-wide undo and redo if doodle was the last tool toggled, even when no
        // gallery is open.
        if (selectedToolId == R.id.doodle_button) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            doodleUndoButton.setVisibility(View.GONE);
            doodleRedoButton.setVisibility(View.GONE);
        }
        actionManager.clearEffect();
        bottomToolbar.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        activity.clearSecondBar();
        if (DoodleAction.hasChanges) {
            DoodleAction.hasChanges = false;
        }
        activity.getEditorActionBar().setSaveSelected(false);
        // Returns true only when a gallery was shown and removed, which doBackOperation uses to
        // decide whether to run its callback.
        if (galleryView != null) {
            if (currentEffect != null) {
                ViewGroup scroll = (ViewGroup) galleryView.findViewById(R.id.scroll_view);
                ViewGroup container = (ViewGroup) scroll.getChildAt(0);
                // The current effect view is taken out of its container before the gallery is
                // discarded; currentEffect itself is left set here.
                container.removeView(currentEffect);
            }
            removeView(galleryView);
            galleryView = null;
            if (CropAction.cropPending) {
                CropAction.cropPending = false;
            }
            effectsMenu.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public boolean confirmEffect(final Runnable callback) {
        if (currentEffect != null) {
            // The loading dialog covers the toolbar until the effect reports that ending is done.
            final LoadingDialog customProgressDialog = LoadingDialog.show((ViewGroup) getRootView().findViewById(R.id.toolbar));
            // currentEffect is cleared only when end runs this runnable, so code right after
            // confirmEffect may still see the old effect.
            currentEffect.end(new Runnable() {
                @Override
                public void run() {
                    customProgressDialog.dismiss();
                    clearEffectTool();
                    activity.clearSecondBar();
                    currentEffect = null;
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
            // Returns true when an effect was ending and false when nothing was active.
            return true;
        }
        return false;
    }

    public void saveEffect(Runnable callback) {
        // Saving a crop marks it executed and ends it but keeps the gallery open and never runs
        // the callback.
        if (currentEffect != null && currentEffect instanceof CropAction) {
            ((CropAction) currentEffect).setExecuted(true);
            confirmEffect(null);
            effectsMenu.deselectAll();
            return;
        }
        effectsMenu.deselectAll();
        // The gallery is closed and the callback runs right away, without waiting for the effect's
        // end to finish.
        confirmEffect(null);
        closeGallery();
        if (callback != null) {
            callback.run();
        }
    }

    public void cancelEffect(Runnable callback) {
        effectsMenu.deselectAll();
        resetEffectSelection();
        // Cancelling a crop clears the pending flag so the action bar's save state no longer
        // reflects it.
        if (currentEffect instanceof CropAction) {
            CropAction.cropPending = false;
            ((CropAction) currentEffect).setExecuted(false);
        }
        activity.getEditorActionBar().setSaveSelected(false);
        // The gallery stays open after a cancel; only the effect is ended.
        confirmEffect(null);
        if (callback != null) {
            callback.run();
        }
    }


    public void doBackOperation(Runnable callback) {
        effectsMenu.deselectAll();
        resetEffectSelection();
        if (currentEffect instanceof CropAction) {
            CropAction.cropPending = false;
            ((CropAction) currentEffect).setExecuted(false);
        }
        activity.getEditorActionBar().setSaveSelected(false);
        // Reverts the controller before ending the effect, so the effect ends against the reverted
        // state.
        actionManager.revert();
        confirmEffect(null);
        // When a gallery was open, closing it is the whole back step and the callback is skipped.
        if (closeGallery()) {
            return;
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void setBottomTitle(int resId) {
        // Ids not listed here, such as mosaic or auto fix, leave the current title unchanged.
        if (resId == R.id.crop_button) {
            titleText.setText(R.string.photoeditor_crop);
        } else if (resId == R.id.filter_button) {
            titleText.setText(R.string.photoeditor_filter);
        } else if (resId == R.id.tone_button) {
            titleText.setText(R.string.photoeditor_adjust);
        } else if (resId == R.id.rotate_button) {
            titleText.setText(R.string.photoeditor_rotate);
        } else if (resId == R.id.doodle_button) {
            titleText.setText(R.string.photoeditor_doodle);
        } else if (resId == R.id.exposure_button) {
            titleText.setText(R.string.photoeditor_fit);
        }
    }

    public void setSelectState(View selectedView) {
        // Each gallery child must hold both an effect_button and an effect_label view. A clicked
        // view is highlighted only if it is itself a direct child of effectContainer.
        for (int i = 0; i < effectContainer.getChildCount(); i++) {
            View view = effectContainer.getChildAt(i);

            View iVEffect = view.findViewById(R.id.effect_button);
            iVEffect.setSelected(view.equals(selectedView));

            View tvEffect = view.findViewById(R.id.effect_label);
            tvEffect.setSelected(view.equals(selectedView));
        }
    }

    /**
     * Run by showEffectGallery before the container is attached, so every EffectAction in it gets
     * its onSelect handler before the user can tap it.
     */
    class SetupListenersTask implements Runnable {
        @Override
        public void run() {
            for (int i = 0; i < effectContainer.getChildCount(); i++) {
                setupEffectListener((EffectAction) effectContainer.getChildAt(i));
            }
        }
    }
}
