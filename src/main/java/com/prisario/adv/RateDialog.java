/*
 * Shows one rate-the-app alert at a time, kept in a static field. show first closes any earlier
 * dialog, which runs that dialog's own end callback. Either button closes the dialog, and its
 * dismiss listener runs onEnd at most once. The rate button also turns off later asking in
 * AdvState and opens the store page.
 */
package com.prisario.adv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prisario.adv.core.provider.AdvSource;

/**
 * Asks the user to rate the app. Rate opens the app's store page and stops further asking; either
 * way the callback runs once when the dialog ends.
 */
public class RateDialog {
    private static AlertDialog dialog;

    public static void show(AdvSource source, final Activity activity, final Runnable onEnd) {
        dismissDialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.adv_rate_title)
                .setMessage(R.string.adv_rate_message)
                .setPositiveButton(R.string.adv_rate_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Asking is turned off before the store is opened, so the setting holds
                        // even when no store app is installed.
                        AdvState.getInstance().setShowEnabled(false);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // When no app handles market links, the failure is only logged and the
                            // dialog still closes.
                            AdLog.log("RateDialog", "no store: " + e.getMessage());
                        }
                    }
                })
                .setNegativeButton(R.string.adv_rate_later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    private boolean ended;

                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The flag guards against a second dismiss callback for the same dialog.
                        if (!ended) {
                            ended = true;
                            onEnd.run();
                        }
                    }
                })
                .show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
