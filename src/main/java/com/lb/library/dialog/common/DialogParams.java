/*
 * Holds dialog styling values that callers read and set directly; create fills the text colours
 * and button size, leaving every drawable null and cancelable true.
 */
package com.lb.library.dialog.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * How the app's dialogs look: colours, backgrounds and the buttons' text size.
 */
public class DialogParams {
    public int titleColor;
    public int messageColor;
    public Drawable contentBackground;
    public Drawable positiveBackground;
    public Drawable negativeBackground;
    public Drawable neutralBackground;
    public float buttonTextSize;
    public boolean cancelable = true;

    public static DialogParams create(Activity activity) {
        DialogParams params = new DialogParams();
        params.titleColor = 0xff212121;
        params.messageColor = 0xff616161;
        // Turns 14 scaled pixels into pixels, following the user's font scale: a scaledDensity of
        // 2.0 gives 28.
        params.buttonTextSize = 14 * activity.getResources().getDisplayMetrics().scaledDensity;
        return params;
    }
}
