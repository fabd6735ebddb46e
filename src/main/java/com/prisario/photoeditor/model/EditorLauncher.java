package com.prisario.photoeditor.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prisario.photoeditor.ui.PhotoEditorActivity;

/**
 * Starts the editor screens from the gallery.
 */
public class EditorLauncher {

    /** Opens the photo editor on the image; it answers RESULT_OK with the saved photo's Uri. */
    public static void startEditor(Activity activity, Uri uri, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PhotoEditorActivity.class).setData(uri), requestCode);
    }
}
