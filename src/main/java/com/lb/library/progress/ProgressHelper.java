/*
 * Shows and hides a bare indeterminate spinner dialog per activity, tracked in a static map weakly
 * keyed by the activity. show builds the dialog from a Config and records it; dismiss takes the
 * record out and closes the dialog if it is still up. A dialog the user cancels stays recorded, so
 * that activity gets no new spinner until dismiss is called.
 */
package com.lb.library.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

/**
 * One spinner dialog per activity: show while one shows does nothing, dismiss without one does
 * nothing.
 */
public class ProgressHelper {
    private static final WeakHashMap<Activity, Dialog> DIALOGS = new WeakHashMap<>();

    public static class Config {
        public Drawable indeterminateDrawable;
        public Drawable backgroundDrawable;
        public int progressSize;
        public boolean cancelable;
        public float dimAmount;

        public static Config create(Context context) {
            Config config = new Config();
            // Turns 48 dp into pixels: at a density of 3.0 the spinner is 144 px square.
            config.progressSize = (int) (48 * context.getResources().getDisplayMetrics().density);
            config.dimAmount = 0.5f;
            return config;
        }
    }

    public static void show(Activity activity, Config config) {
        if (DIALOGS.containsKey(activity) || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar bar = new ProgressBar(activity);
        if (config.indeterminateDrawable != null) {
            bar.setIndeterminateDrawable(config.indeterminateDrawable);
        }
        dialog.setContentView(bar, new ViewGroup.LayoutParams(config.progressSize, config.progressSize));
        Window window = dialog.getWindow();
        if (config.backgroundDrawable != null) {
            window.setBackgroundDrawable(config.backgroundDrawable);
        }
        window.setDimAmount(config.dimAmount);
        dialog.setCancelable(config.cancelable);
        // The dialog is recorded before it is shown, so a second show call for the same activity
        // does nothing.
        DIALOGS.put(activity, dialog);
        dialog.show();
    }

    public static void dismiss(Activity activity) {
        // The entry is removed even when the dialog is no longer showing, which lets the next show
        // build a new one.
        Dialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
