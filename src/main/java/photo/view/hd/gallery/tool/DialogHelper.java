/*
 * Builds a DialogParams with the app's dark gray text, rounded content background, shared button
 * selector and small button font, ready for a caller to add text and buttons.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.graphics.Color;

import com.lb.library.dialog.common.DialogParams;

import photo.view.hd.gallery.R;

public class DialogHelper {

    public static DialogParams createStyledDialog(Activity activity){
        DialogParams dialog = DialogParams.create(activity);
        final int color = Color.parseColor("#333333");
        dialog.titleColor = color;
        dialog.messageColor = color;
        dialog.contentBackground = activity.getResources().getDrawable(R.drawable.dialog_fillet_bg);
        dialog.positiveBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        dialog.negativeBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        dialog.neutralBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        dialog.buttonTextSize = activity.getResources().getDimension(R.dimen.font_size_small);
        // Dialogs built from these params start non-cancelable; callers must set cancelable
        // themselves to allow it.
        dialog.cancelable = false;
        return dialog;
    }
}
