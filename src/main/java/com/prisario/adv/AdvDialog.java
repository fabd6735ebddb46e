/*
 * Shows a full-screen, non-cancelable overlay dialog from one of three layouts (a progress view or
 * one of two leave views) and tracks it in one of two static fields. Every show method calls
 * dismissAll first, so at most one of these dialogs is open at a time. AdvManager closes them
 * through dismissAll, either from its timers or from ad callbacks, and onDismiss routes any other
 * dismissal of a tracked dialog into the same method.
 */
package com.prisario.adv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

public class AdvDialog extends Dialog implements DialogInterface.OnDismissListener {

    private static AdvDialog progressDialog;
    private static AdvDialog leaveDialog;

    /**
     * With fullWindow the window fills the screen with no dimming behind it. Back presses and
     * outside touches cannot close the dialog.
     */
    public AdvDialog(Context context, int layoutId, boolean fullWindow) {
        super(context, R.style.adv_custom_dialog);
        setContentView(layoutId);
        if (fullWindow) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.0f;
            getWindow().setAttributes(params);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    /**
     * Each dismiss sits in its own try, so an exception from the first one still lets the second
     * dialog be dismissed and both fields be cleared.
     */
    public static void dismissAll() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog = null;

        try {
            if (leaveDialog != null) {
                leaveDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        leaveDialog = null;
    }

    public static void showProgress(Context context) {
        dismissAll();
        progressDialog = new AdvDialog(context, R.layout.adv_progress_layout, true);
        // The cast means context must be an Activity. When that activity is finishing, the dialog
        // is created and stored but never shown.
        if (context != null && !((Activity) context).isFinishing()) {
            progressDialog.show();
        }
    }

    public static void showLeave(Context context) {
        dismissAll();
        leaveDialog = new AdvDialog(context, R.layout.adv_show_leave, true);
        if (context != null && !((Activity) context).isFinishing()) {
            leaveDialog.show();
        }
    }

    public static void showLeaveNoMsg(Context context) {
        dismissAll();
        leaveDialog = new AdvDialog(context, R.layout.adv_show_leave_no_msg, true);
        if (context != null && !((Activity) context).isFinishing()) {
            leaveDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing either tracked dialog clears both, keeping the static fields from holding
        // dismissed dialogs; a dialog already replaced by a later show leaves the new one open.
        if (dialog == progressDialog || dialog == leaveDialog) {
            dismissAll();
        }
    }

}
