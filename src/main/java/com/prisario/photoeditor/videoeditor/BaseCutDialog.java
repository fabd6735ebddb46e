/*
 * Base dialog fragment for the video cutter that sets its window to 90 % of the screen width with
 * wrapped height, centred, with a scale animation and a custom background. The size is computed in
 * onAttach through setDialogSize and written to the window in onStart, so onAttach has to run
 * first or both size fields stay zero. Both show and dismiss work on a host whose state is already
 * saved. A configuration change dismisses the dialog and shows it again on the host's fragment
 * manager, and onDismiss forwards the dialog to the dismiss listener when one is set.
 */
package com.prisario.photoeditor.videoeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.WindowManager;

import com.prisario.photoeditor.R;
import com.lb.library.ScreenUtil;

import java.lang.reflect.Field;

public abstract class BaseCutDialog extends DialogFragment {
    /**
     * Assigned in both onAttach and onCreate; used for the fragment manager on re-show and for
     * resources in onStart.
     */
    protected FragmentActivity hostActivity;

    /**
     * Null unless assigned; when set it receives each dismissed dialog after the base handling.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Pixel width or a LayoutParams constant, written by setDialogSize and applied in onStart.
     */
    private int dialogWidth;
    private int dialogHeight;

    /**
     * dismiss() closes the dialog by delegating to dismissAllowingStateLoss().
     */
    @Override
    public void dismiss() {
        // Closing with state loss works after the host has saved its instance state, where a plain
        // dismiss would throw.
        dismissAllowingStateLoss();
    }

    protected void setDialogSize(Activity activity) {
        // The width is 90 % of the screen.
        dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWidth = ScreenUtil.getScreenWidth(activity, 0.9f);
    }

    /**
     * Sets the DialogFragment state flags by reflection, then adds the fragment with transaction
     * commitAllowingStateLoss(). Any failure is only logged, so show never throws.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // These are the flags the library's own show() sets, needed because this override never
        // calls super.show().
        try {
            Field mDismissed = getClass().getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = getClass().getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAttach(Activity activity) {
        // The cast throws ClassCastException for a host that is not a FragmentActivity.
        hostActivity = (FragmentActivity) activity;
        super.onAttach(activity);
        setDialogSize(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismiss();
        // The tag is null when shown again, so the fragment can no longer be found by its tag.
        show(hostActivity.getSupportFragmentManager(), null);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // setStyle has to run here, before the dialog is created, to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setCancelable(true);
        setShowsDialog(true);
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Values from setDialogSize replace the theme's size; getDialog() is non-null here because
        // showsDialog is true.
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        layoutParams.horizontalMargin = 0.0f;
        layoutParams.windowAnimations = R.style.dialog_anim_scale_style;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(hostActivity.getResources().getDrawable(R.drawable.dialog_background));
        getDialog().setCanceledOnTouchOutside(true);
    }
}
