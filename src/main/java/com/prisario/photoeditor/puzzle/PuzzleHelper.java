package com.prisario.photoeditor.puzzle;

import android.app.Activity;

import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;
import com.prisario.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.prisario.photoeditor.puzzle.select.SelectImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ties the collage screens together: the open pickers, editors and share screens, and the
 * editors' saved states, which the next editor gets back.
 */
public class PuzzleHelper {
    /**
     * Screens stay in these lists, and so stay referenced, until their matching detach, unregister
     * or remove call.
     */
    private static final List<PuzzleSelectActivity> PICKERS = new ArrayList<>();
    private static final List<PuzzleActivity> EDITORS = new ArrayList<>();
    private static final List<Activity> SHARES = new ArrayList<>();
    /**
     * Kept as long as the process lives; nothing here removes an entry.
     */
    private static final Map<String, Object> STATES = new HashMap<>();

    public static void attach(PuzzleSelectActivity picker) {
        PICKERS.add(picker);
    }

    public static void detach(PuzzleSelectActivity picker) {
        PICKERS.remove(picker);
    }

    /** Called before a photo joins the selection; nothing has to be made ready for it. */
    public static void onImageSelected() {
    }

    public static void register(PuzzleActivity editor) {
        EDITORS.add(editor);
    }

    public static void unregister(PuzzleActivity editor) {
        EDITORS.remove(editor);
    }

    public static void addActivity(Activity share) {
        SHARES.add(share);
    }

    public static void removeActivity(Activity share) {
        SHARES.remove(share);
    }

    /** Closes every collage screen (share screens, editors, pickers), back to where the collage began. */
    public static void goHome(String path) {
        // The loop runs over a copy, so screens that leave the lists while finishing don't change
        // it. Share screens close first, then editors, then pickers.
        List<Activity> all = new ArrayList<>(SHARES);
        all.addAll(EDITORS);
        all.addAll(PICKERS);
        for (Activity activity : all) {
            activity.finish();
        }
    }

    public static void saveState(String key, Object state) {
        // A state saved under the same key replaces the earlier one.
        STATES.put(key, state);
    }

    public static Object restoreState(String key) {
        // Null when nothing was saved under the key.
        return STATES.get(key);
    }

    /** Takes the photo out of the selection of the picker that holds it. */
    public static void removeState(SelectImage image) {
        // Every picker that holds the photo is changed, not only the first.
        for (PuzzleSelectActivity picker : PICKERS) {
            if (picker.getSelectionManager().getSelectedImages().getImages().contains(image)) {
                picker.getSelectionManager().removeImage(image);
            }
        }
    }

    /** Gives the photo its new path in the selection of the picker that holds it. */
    public static void setImagePath(SelectImage image, String path) {
        for (PuzzleSelectActivity picker : PICKERS) {
            if (picker.getSelectionManager().getSelectedImages().getImages().contains(image)) {
                picker.getSelectionManager().updateImagePath(image, path);
            }
        }
    }
}
