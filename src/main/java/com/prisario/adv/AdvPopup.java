package com.prisario.adv;

import android.widget.PopupWindow;

/**
 * The ad popup, of which at most one is open; dismissDialog closes it.
 */
public class AdvPopup {
    private static PopupWindow popup;

    public static void dismissDialog() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cleared even when not showing, so no closed popup is kept.
        popup = null;
    }
}
