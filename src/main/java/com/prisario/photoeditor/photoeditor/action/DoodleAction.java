/*
 * Collects strokes as paths in photo fractions, so the same strokes can be drawn over the
 * on-screen photo and later at the bitmap's full size. onBegin clears both lists and adds a
 * DoodleView to the activity's touch parent. That view appends a stroke on touch-down and extends
 * it on other events, using the colour, width and eraser mode last set by the bar methods. undo
 * and redo move strokes between the two lists, and changed() refreshes the buttons and redraws.
 * onEnd hands a copy of the strokes to the controller as one step, unless there are none.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.photoeditor.editor.EditorController;
import com.prisario.photoeditor.ui.PhotoEditorActivity;
import com.prisario.photoeditor.view.ColorScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing on the photo: strokes of the chosen colour and size, or of the eraser, which takes
 * strokes away. The strokes have their own undo and redo; when the tool ends they are drawn into
 * the photo as one edit step.
 */
public class DoodleAction extends EffectAction {
    /**
     * Flags shared by every instance, set as the tool begins and ends or applies its step.
     */
    public static boolean active;
    public static boolean modified;
    public static boolean hasChanges;

    /** One stroke, in photo coordinates relative to its size (0..1). */
    static class Stroke {
        final Path path = new Path();
        int color;
        float width;
        boolean erasing;
    }

    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken back by undo, kept in order so redo returns the most recent one; cleared when
     * a new stroke starts.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private int color;
    /**
     * Stroke width as a fraction of the photo's longer side; 0.02 on a 1000x800 photo is 20
     * pixels.
     */
    private float width = 0.02f;
    private boolean erasing;
    private View undoButton;
    private View redoButton;
    private DoodleView doodleView;

    public DoodleAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first colour of the palette, used until the user picks one.
        color = getResources().getIntArray(R.array.photoeditor_color_picker_colors)[0];
    }

    /** The photo the strokes are drawn on; it may come after begin. */
    public void setSrcBitmap(Bitmap bitmap) {
        if (doodleView != null) {
            doodleView.invalidate();
        }
    }

    public void setUndoRedoButtons(View undoButton, View redoButton) {
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        updateButtons();
    }

    public void showPaintSize() {
        erasing = false;
        LinearLayout bar = actionContext.getSecondBar();
        bar.removeAllViews();
        ScaleSeekBar seekBar = new ScaleSeekBar(getContext(), null);
        // The bar's range 0..1 maps to widths 0..0.05, so 0.02 shows as 0.4; the listener is set
        // after this call and ignores non-user changes either way.
        seekBar.setProgress(width / 0.05f);
        seekBar.setOnScaleChangeListener(new ScaleSeekBar.OnScaleChangeListener() {
            @Override
            public void onScaleChanged(float scale, boolean fromUser) {
                if (fromUser) {
                    // A scale of 0 would give an invisible stroke, so widths stay at least 0.002.
                    width = Math.max(0.002f, scale * 0.05f);
                }
            }
        });
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, (int) (32 * getResources().getDisplayMetrics().density), 1));
    }

    public void showPaintColor() {
        erasing = false;
        LinearLayout bar = actionContext.getSecondBar();
        bar.removeAllViews();
        ColorScrollBar colors = new ColorScrollBar(getContext());
        colors.setColorSelectListener(new ColorScrollBar.OnColorSelectListener() {
            @Override
            public void onColorSelect(int selected, int position) {
                color = selected;
            }
        });
        bar.addView(colors, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void selectEraser() {
        // Only new strokes get the flag; earlier strokes keep their own mode.
        erasing = true;
        actionContext.getSecondBar().removeAllViews();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // The most recent stroke is taken back first.
            undone.add(strokes.remove(strokes.size() - 1));
            changed();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            changed();
        }
    }

    private void changed() {
        updateButtons();
        if (doodleView != null) {
            doodleView.invalidate();
        }
    }

    private void updateButtons() {
        if (undoButton != null) {
            // Each button is dimmed to half alpha when its list is empty. Only undoButton is
            // checked, so both buttons are set together through setUndoRedoButtons.
            undoButton.setEnabled(!strokes.isEmpty());
            undoButton.setAlpha(strokes.isEmpty() ? 0.5f : 1f);
            redoButton.setEnabled(!undone.isEmpty());
            redoButton.setAlpha(undone.isEmpty() ? 0.5f : 1f);
        }
    }

    @Override
    protected void onBegin() {
        active = true;
        strokes.clear();
        undone.clear();
        // The view is created fresh on each begin.
        doodleView = new DoodleView(getContext());
        ((PhotoEditorActivity) getContext()).getTouchParent().addView(doodleView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onEnd() {
        active = false;
        if (strokes.isEmpty()) {
            return;
        }
        // A copy, so later changes to the list do not alter the step the controller holds.
        final List<Stroke> drawn = new ArrayList<>(strokes);
        controller.applyEffect(new EditorController.Filter() {
            @Override
            public Bitmap apply(Bitmap source) {
                Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
                // Strokes go on a separate transparent layer so eraser strokes clear only earlier
                // strokes and never the photo; the layer is then drawn over the copy.
                Bitmap layer = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                drawStrokes(new Canvas(layer), drawn, new RectF(0, 0, source.getWidth(), source.getHeight()));
                new Canvas(result).drawBitmap(layer, 0, 0, null);
                return result;
            }
        });
        modified = true;
        hasChanges = true;
    }

    /** Draws the strokes, each scaled from photo-relative coordinates into the bounds. */
    static void drawStrokes(Canvas canvas, List<Stroke> strokes, RectF bounds) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Matrix matrix = new Matrix();
        // Scales the 0..1 path to the size of the bounds, then moves it to their top-left corner.
        matrix.setScale(bounds.width(), bounds.height());
        matrix.postTranslate(bounds.left, bounds.top);
        for (Stroke stroke : strokes) {
            Path path = new Path();
            stroke.path.transform(matrix, path);
            paint.setColor(stroke.color);
            // Width scales by the longer side, so a stroke keeps its look on screen and in the
            // full-size bitmap.
            paint.setStrokeWidth(stroke.width * Math.max(bounds.width(), bounds.height()));
            // CLEAR removes what earlier strokes drew on this canvas; a null mode draws normally.
            paint.setXfermode(stroke.erasing ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            canvas.drawPath(path, paint);
        }
    }

    /** The strokes over the photo, and the touches that draw them. */
    private class DoodleView extends View {
        DoodleView(Context context) {
            super(context);
            // A software layer gives the view its own bitmap, so the CLEAR of eraser strokes wipes
            // only strokes and leaves the photo underneath visible.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawStrokes(canvas, strokes, controller.getPhotoBounds());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF bounds = controller.getPhotoBounds();
            if (bounds.isEmpty()) {
                return false;
            }
            // Touch position as fractions of the photo's on-screen bounds, matching the stroke
            // coordinates.
            float x = (event.getX() - bounds.left) / bounds.width(), y = (event.getY() - bounds.top) / bounds.height();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Stroke stroke = new Stroke();
                stroke.color = color;
                stroke.width = width;
                stroke.erasing = erasing;
                stroke.path.moveTo(x, y);
                strokes.add(stroke);
                // A new stroke ends the redo chain.
                undone.clear();
            } else if (!strokes.isEmpty()) {
                // Every later event, up included, adds a straight segment to the latest stroke.
                strokes.get(strokes.size() - 1).path.lineTo(x, y);
            }
            changed();
            return true;
        }
    }
}
