package com.prisario.photoeditor.photoeditor.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.prisario.photoeditor.view.PhotoView;
import com.prisario.photoeditor.view.callback.BitmapCallback;
import com.prisario.photoeditor.view.callback.DoneCallback;
import com.prisario.photoeditor.view.image.PhotoImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit history of one photo: a list of steps applied in turn to the original, with undo and
 * redo. A tool's changes stay one step: while its effect is active, a new change replaces that
 * step, until refresh() or finishEffect() ends it. The edited image is shown on the PhotoView.
 * All calls come on the UI thread.
 */
public class EditorController {

    public interface StateListener {
        void onStateChanged(boolean undoEnabled, boolean redoEnabled);
    }

    /** One edit step: makes a new bitmap from the previous one, which it leaves as it is. */
    public interface Filter {
        Bitmap apply(Bitmap source);
    }

    private final PhotoView photoView;
    private final StateListener stateListener;
    /**
     * Steps are kept as filters, not bitmaps; each update replays them from the original.
     */
    private final List<Filter> history = new ArrayList<>();
    /**
     * position counts the applied steps; steps at or after it can be redone.
     */
    private int position;
    private boolean effectActive;
    private Bitmap original;
    private Bitmap current;
    private PhotoImage shownImage;

    public EditorController(PhotoView photoView, StateListener stateListener) {
        this.photoView = photoView;
        this.stateListener = stateListener;
    }

    /** A newly decoded original; the history stays and is applied to it. */
    public void setBitmap(Bitmap bitmap, DoneCallback callback) {
        original = bitmap;
        update();
        callback.onDone();
    }

    /** Adds the step, or replaces the step of the effect that is still active. */
    public void applyEffect(Filter filter) {
        // While an effect is active its last applied step is replaced rather than a new one added.
        if (effectActive && position > 0) {
            history.set(position - 1, filter);
        } else {
            // A new step drops the steps that could be redone.
            history.subList(position, history.size()).clear();
            history.add(filter);
            position++;
            effectActive = true;
        }
        update();
    }

    public void undo(DoneCallback callback) {
        if (position > 0) {
            position--;
        }
        // Undo and redo end the active effect, so the next change makes a new step.
        effectActive = false;
        update();
        callback.onDone();
    }

    public void redo(DoneCallback callback) {
        if (position < history.size()) {
            position++;
        }
        effectActive = false;
        update();
        callback.onDone();
    }

    /** The edited image, with every step up to now. */
    public void fetchBitmap(BitmapCallback callback) {
        // This is null until setBitmap has been called.
        callback.onBitmapReady(current);
    }

    public boolean isEffectActive() {
        return effectActive;
    }

    /** The active effect's step stays in the history as it is. */
    public void finishEffect() {
        effectActive = false;
    }

    /** Ends the active effect, keeping its step, and shows the photo again. */
    public void refresh() {
        effectActive = false;
        updateView();
    }

    /** Shows the edited image without what a tool drew over it. */
    public void revert() {
        show();
    }

    /** Takes the tool's overlay off the photo. */
    public void clearEffect() {
        show();
    }

    public void updateView() {
        show();
        notifyState();
    }

    /** Where the photo shows in the PhotoView, in view pixels. */
    public RectF getPhotoBounds() {
        return photoView.getPhotoBounds();
    }

    public void pause() {
        photoView.onPause();
    }

    public void resume() {
        photoView.onResume();
    }

    private void update() {
        Bitmap bitmap = original;
        // Every step is rerun from the original, so the cost grows with the history. A null
        // original or a null result stops the replay.
        for (int i = 0; i < position && bitmap != null; i++) {
            bitmap = history.get(i).apply(bitmap);
        }
        current = bitmap;
        updateView();
    }

    private void notifyState() {
        stateListener.onStateChanged(position > 0, position < history.size());
    }

    private void show() {
        // The runnable shows this bitmap even if current changes before it runs on the PhotoView's
        // queue.
        final Bitmap bitmap = current;
        photoView.queue(new Runnable() {
            @Override
            public void run() {
                if (shownImage != null) {
                    // The image shown before is released before the new one takes its place.
                    shownImage.release();
                }
                shownImage = bitmap == null ? null : PhotoImage.fromBitmap(bitmap);
                photoView.setPhoto(shownImage, true);
            }
        });
    }
}
