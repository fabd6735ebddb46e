package com.prisario.photoeditor.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.prisario.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.prisario.photoeditor.ui.PhotoEditorActivity;

import java.util.ArrayList;

/**
 * Starts the editor screens from the gallery.
 */
public class EditorLauncher {

    /** Told when a screen has a place for a banner. */
    public interface Listener {
        void onContainerReady(ViewGroup container);
    }

    /**
     * This is a static field, so the last listener set serves every screen. It stays reachable
     * until it is replaced.
     */
    private static Listener listener;

    public static void setListener(Listener listener) {
        EditorLauncher.listener = listener;
    }

    public static Listener getListener() {
        return listener;
    }

    /** Opens the collage picker with the photos already chosen; collages are saved in saveDir. */
    public static void startPuzzleSelect(Activity activity, ArrayList<String> paths, String saveDir, int requestCode) {
        Intent intent = new Intent(activity, PuzzleSelectActivity.class)
                .putStringArrayListExtra("images", paths).putExtra("save_dir", saveDir);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the photo editor on the image; it answers RESULT_OK with the saved photo's Uri. */
    public static void startEditor(Activity activity, Uri uri, int requestCode) {
        // The answer comes back through the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(new Intent(activity, PhotoEditorActivity.class).setData(uri), requestCode);
    }
}
