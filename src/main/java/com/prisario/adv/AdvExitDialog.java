/*
 * Builds the exit confirmation dialog around an AdvExitView, places a supplied ad view inside it,
 * and keeps at most one instance in a static field. The button labelled with the cancel string
 * only closes the dialog. The confirm button closes it and then runs the caller's callback.
 */
package com.prisario.adv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AdvExitDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static AdvExitDialog currentDialog;

    /**
     * Cancelable stays at the Dialog default, so the back key closes the dialog without running
     * onConfirm.
     */
    public AdvExitDialog(Context context, View view, Runnable onConfirm) {
        super(context, R.style.adv_custom_dialog);
        AdvExitView advExitView = new AdvExitView(context);
        setContentView(advExitView);
        advExitView.setMessage(R.string.adv_exit_message);
        advExitView.setTitle(R.string.adv_exit_title);
        advExitView.setPositiveButton(R.string.adv_exit_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvExitDialog.dismissDialog();
            }
        });
        advExitView.setNegativeButton(R.string.adv_exit_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvExitDialog.dismissDialog();
                onConfirm.run();
            }
        });
        advExitView.setAdView(view);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    public static void dismissDialog() {
        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentDialog = null;
    }

    public static void show(Activity activity, View view, Runnable onConfirm) {
        // When the activity is null or finishing, nothing is shown and any dialog already open
        // stays.
        if (activity != null && !activity.isFinishing()) {
            // A dialog already open is closed first, so only one is ever on screen.
            dismissDialog();
            currentDialog = new AdvExitDialog(activity, view, onConfirm);
            currentDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the field only for the tracked instance, so a replaced dialog that is dismissed
        // late cannot drop the newer one.
        if (currentDialog == dialog) {
            currentDialog = null;
        }
    }

}
