/*
 * Hosts the puzzle editor. onCreate wraps each image from the "images" intent extra in a
 * PuzzleEditor, inflates the layout and attaches either a template or a free editor, chosen by the
 * stored puzzle tag. Editor state is stored through PuzzleHelper under the editor class's simple
 * name when the editor is switched or the activity is destroyed, and it is restored right after a
 * new editor is attached. Replacing an image goes through PuzzleSelectActivity with request codes
 * 1 and 2, whose results are forwarded to the current editor. Saving renders the editor's bitmap,
 * writes it on a background executor and then opens the share screen.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.puzzle.PuzzleHelper;
import com.prisario.photoeditor.puzzle.editor.free.FreeEditor;
import com.prisario.photoeditor.puzzle.editor.free.FreeLayouts;
import com.prisario.photoeditor.puzzle.editor.template.TemplateEditor;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;
import com.prisario.photoeditor.puzzle.select.PuzzleLoadingView;
import com.prisario.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.puzzle.share.PuzzleShareActivity;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PuzzleActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewGroup editorContainer;
    private View saveButton;
    /**
     * The image a request-1 pick will replace; onActivityResult clears it whatever the result.
     */
    private SelectImage pendingImage;
    private BaseEditor editor;
    /**
     * Working list passed as the same object to TemplateEditor, so that editor sees later
     * removals; FreeEditor gets a fresh prefix from collectImages.
     */
    private final ArrayList<PuzzleEditor> images = new ArrayList<>();
    /**
     * Created lazily by getLoadingView; onDestroy hides it only if it was created.
     */
    private PuzzleLoadingView loadingView;
    private PuzzlePreferences puzzlePreferences;


    /**
     * A disabled button is dimmed to 0.6 alpha as well as made unclickable.
     */
    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        saveButton.setAlpha(enabled ? 1.0f : 0.6f);
    }

    /**
     * The key is the editor's class simple name, so one saved state is kept per editor type, not
     * per instance.
     */
    private void saveState() {
        if (editor != null) {
            PuzzleHelper.saveState(editor.getClass().getSimpleName(), editor.saveState());
        }
    }

    private void restoreState() {
        if (editor != null) {
            Object state = PuzzleHelper.restoreState(editor.getClass().getSimpleName());
            if (state != null) {
                editor.restoreState(state);
            }
        }
    }

    /**
     * Copies entries in order and stops at the first sub-editor; entries after it are dropped even
     * if they are not sub-editors. For example, [a, b, sub, c] gives [a, b], and a list that
     * starts with a sub-editor gives an empty list.
     */
    private List<PuzzleEditor> collectImages() {
        List<PuzzleEditor> list = new ArrayList<>();
        for (PuzzleEditor puzzleEditor : images) {
            if (puzzleEditor.isSubEditor()) {
                break;
            }
            list.add(puzzleEditor);
        }
        return list;
    }

    /**
     * Removes the entry and its saved state, then also drops every other entry whose image path
     * equals the removed one's. Saving is disabled only when the list ends up empty. That happens
     * either because the removed entry was the last one, or because the same-path sweep emptied
     * it.
     */
    public void removeImage(PuzzleEditor puzzleEditor) {
        images.remove(puzzleEditor);
        PuzzleHelper.removeState(puzzleEditor.getSelectImage());
        if (!images.isEmpty()) {
            List<PuzzleEditor> samePath = new ArrayList<>();
            for (PuzzleEditor puzzle : images) {
                if (puzzleEditor.getImagePath().equals(puzzle.getImagePath())) {
                    samePath.add(puzzle);
                }
            }
            if (samePath.isEmpty()) {
                return;
            }
            images.removeAll(samePath);
            if (!images.isEmpty()) {
                return;
            }
        }
        setSaveEnabled(false);
    }

    public void startImagePicker(SelectImage image) {
        // Remembered so onActivityResult knows which image the picked path belongs to; request
        // code 1 marks this case.
        pendingImage = image;
        Intent intent = new Intent(this, PuzzleSelectActivity.class);
        intent.setAction("action_pick_image");
        startActivityForResult(intent, 1);
    }

    /**
     * Tag 0 gives a TemplateEditor over all images; any other tag gives a FreeEditor over
     * collectImages(). The outgoing editor's state is saved before it is replaced, so switching
     * back can restore it.
     */
    public void switchEditor(int tag) {
        // The tag is persisted first so the next onCreate reopens the same kind of editor.
        // saveState must run while the editor field still holds the outgoing editor.
        puzzlePreferences.setPuzzleTag(tag);
        saveState();
        editor = tag == 0 ? new TemplateEditor(this, images) : new FreeEditor(this, collectImages());
        editor.attachTo(editorContainer);
        restoreState();
    }

    public PuzzleLoadingView getLoadingView() {
        if (loadingView == null) {
            loadingView = new PuzzleLoadingView(this);
        }
        return loadingView;
    }

    public PuzzlePreferences getPuzzlePreferences() {
        return puzzlePreferences;
    }

    /**
     * Does nothing when there are no images. An OutOfMemoryError or NullPointerException while
     * rendering is treated like a null bitmap, and the failure toast is shown. The save directory
     * comes from the "save_dir" extra and is null when the extra is missing.
     */
    public void saveImage() {
        if (images.isEmpty()) {
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = editor.getBitmap();
        } catch (OutOfMemoryError | NullPointerException e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) {
            ToastUtil.show(this, R.string.photoeditor_saving_failure);
            return;
        }
        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(getApplicationContext(), bitmap, getIntent() != null ? getIntent().getStringExtra("save_dir") : null);
        // While the task runs, the save button is disabled and the loading view shown. On finish
        // both are reverted; a null path gives neither a success toast nor the share screen.
        saveBitmapTask.setCallback(new SaveBitmapTask.SaveCallback() {
            @Override
            public void onSaveStart() {
                setSaveEnabled(false);
                getLoadingView().show();
            }

            @Override
            public void onSaveFinished(String path) {
                setSaveEnabled(true);
                getLoadingView().hide();
                if (path != null) {
                    try {
                        ToastUtil.show(PuzzleActivity.this, R.string.puzzle_save_success);
                        PuzzleShareActivity.start(PuzzleActivity.this, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each save creates its own cached thread pool to run the task.
        saveBitmapTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Request code 2 carries no pending image, so the editor decides where the picked path goes.
     */
    public void pickReplacementImage() {
        Intent intent = new Intent(this, PuzzleSelectActivity.class);
        intent.setAction("action_pick_image");
        startActivityForResult(intent, 2);
    }

    /**
     * Only the template editor's table has a selection; with a free editor this does nothing.
     */
    public void clearSelection() {
        if (editor instanceof TemplateEditor) {
            ((TemplateEditor) editor).getTableLayout().clearSelection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the picked path is stored for the pending image and passed to the editor.
        // pendingImage is cleared even on cancel, so a stale target can't be reused.
        if (1 == requestCode) {
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getData().getPath();
                if (path != null) {
                    PuzzleHelper.setImagePath(pendingImage, path);
                    editor.onImageChanged(requestCode, pendingImage, path);
                }
            }
            pendingImage = null;
        } else if (2 == requestCode) {
            if (resultCode == RESULT_OK && data != null) {
                // The editor gets null for the image and only the new path.
                editor.onImageChanged(requestCode, null, data.getData().getPath());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.puzzle_back) {
            onBackPressed();
        } else if (view.getId() == R.id.puzzle_save) {
            saveImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<SelectImage> selectImages = getIntent().getParcelableArrayListExtra("images");
        // When the extra is missing or empty, nothing is set up: no layout, editor or preferences.
        if (selectImages != null && !selectImages.isEmpty()) {
            // editorContainer and puzzlePreferences must be set before switchEditor, which uses
            // both. The free skin is reset to path 0 on every creation.
            puzzlePreferences = new PuzzlePreferences(this);
            getPuzzlePreferences().setFreeSkin(FreeLayouts.getIconPath(0));
            images.clear();
            for (int i = 0; i < selectImages.size(); i++) {
                images.add(new PuzzleEditor(this, selectImages.get(i)));
            }
            setContentView(R.layout.activity_puzzle_editor);
            editorContainer = (ViewGroup) findViewById(R.id.puzzle_editor_container);
            saveButton = findViewById(R.id.puzzle_save);
            saveButton.setOnClickListener(this);
            findViewById(R.id.puzzle_back).setOnClickListener(this);
            // Runs only after editorContainer and puzzlePreferences are assigned, since
            // switchEditor reads both.
            switchEditor(puzzlePreferences.getPuzzleTag());
            PuzzleHelper.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // State is stored before the image list is cleared and the loader released.
        saveState();
        PuzzleHelper.unregister(this);
        images.clear();
        if (loadingView != null) {
            loadingView.hide();
        }
        PuzzleImageLoader.release();
        super.onDestroy();
    }

    static {
        // Runs once when the class loads, before any instance inflates a layout that uses vector
        // drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
