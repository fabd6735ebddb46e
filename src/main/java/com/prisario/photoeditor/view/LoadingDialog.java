/*
 * Adds a centred ProgressBar to the host view group and removes it again; the spinner view is made
 * once and reused.
 */
package com.prisario.photoeditor.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner shown on top of a host ViewGroup.
 */
public class LoadingDialog {
    private final ViewGroup host;
    private final ProgressBar spinner;

    private LoadingDialog(ViewGroup host) {
        this.host = host;
        this.spinner = new ProgressBar(host.getContext());
    }

    /** Creates the spinner on the host and shows it. */
    public static LoadingDialog show(ViewGroup host) {
        LoadingDialog dialog = new LoadingDialog(host);
        dialog.show();
        return dialog;
    }

    public void show() {
        // A spinner that already has a parent is not added again, so calling show twice adds it
        // only once.
        if (!isShowing()) {
            host.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void dismiss() {
        host.removeView(spinner);
    }

    public boolean isShowing() {
        // True while the spinner has any parent, not only the host.
        return spinner.getParent() != null;
    }
}
