package com.prisario.photoeditor.photoeditor.action;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * What an effect may use while it runs: the bar for its controls. The inflater is not kept.
 */
public class ActionContext {
    /**
     * Set once in the constructor; the same bar is returned for the life of this object.
     */
    private final LinearLayout secondBar;

    public ActionContext(LinearLayout secondBar, LayoutInflater inflater) {
        this.secondBar = secondBar;
    }

    public LinearLayout getSecondBar() {
        return secondBar;
    }
}
