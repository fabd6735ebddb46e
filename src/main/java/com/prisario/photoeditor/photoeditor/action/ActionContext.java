package com.prisario.photoeditor.photoeditor.action;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * What an effect may use while it runs: the bar for its controls and an inflater.
 */
public class ActionContext {
    private final LinearLayout secondBar;
    private final LayoutInflater inflater;

    public ActionContext(LinearLayout secondBar, LayoutInflater inflater) {
        this.secondBar = secondBar;
        this.inflater = inflater;
    }

    public LinearLayout getSecondBar() {
        return secondBar;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
