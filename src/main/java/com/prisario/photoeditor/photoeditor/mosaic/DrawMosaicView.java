/*
 * Keeps a list of strokes in drawing order and a list of undone strokes. Each stroke stores the
 * mosaic bitmap and tiling chosen when it began. Touches are mapped from view pixels to photo
 * pixels through the inverse of the centre-fit matrix, so strokes stay in place at any view size.
 * Drawing paints the photo, then each stroke through a bitmap shader: the photo itself for eraser
 * strokes, the stroke's own mosaic otherwise. getMosaicBitmap replays the same strokes onto a
 * photo-sized bitmap without the view's matrix.
 */
package com.prisario.photoeditor.photoeditor.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.model.BitmapUtils.BrushMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints a mosaic over the photo: each stroke reveals the mosaic bitmap (the pixelated or blurred
 * photo, or a tiled pattern), and eraser strokes bring the photo back. Strokes are kept in photo
 * pixels, with their own undo and redo.
 */
public class DrawMosaicView extends View {

    /**
     * Both counts are sent together after every change, including each touch move.
     */
    public interface OnDoChangeListener {
        void onUndoCountChanged(int undoCount);

        void onRedoCountChanged(int redoCount);
    }

    /** A stroke with the look it revealed. */
    private static class Layer {
        final MosaicStroke stroke;
        final Bitmap mosaic;
        final boolean tiled;

        Layer(MosaicStroke stroke, Bitmap mosaic, boolean tiled) {
            this.stroke = stroke;
            this.mosaic = mosaic;
            this.tiled = tiled;
        }
    }

    /**
     * Strokes in drawing order; later strokes paint over earlier ones, so an eraser only clears
     * what came before it.
     */
    private final List<Layer> layers = new ArrayList<>();
    /**
     * Undone strokes, with the last undone at the end; redo takes from the end, and a new stroke
     * empties this list.
     */
    private final List<Layer> undone = new ArrayList<>();
    private Bitmap background;
    private Bitmap mosaic;
    private boolean tiled;
    /**
     * Brush width in dp; onTouchEvent turns it into photo pixels when a stroke starts.
     */
    private int brushWidth = 15;
    private BrushMode mode = BrushMode.MOSAIC;
    private OnDoChangeListener listener;

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMosaicBackgroundResource(Bitmap background) {
        this.background = background;
        invalidate();
    }

    /** The look of the next strokes: the mosaic bitmap over the photo, or a tiled pattern. */
    public void setMosaicResource(Bitmap mosaic, boolean tiled) {
        // Only strokes begun after this call use the new look, because each Layer keeps the bitmap
        // it started with.
        this.mosaic = mosaic;
        this.tiled = tiled;
    }

    public void setMosaicBrushWidth(int brushWidth) {
        this.brushWidth = brushWidth;
    }

    public int getMosaicBrushWidth() {
        return brushWidth;
    }

    public void setMosaicType(BrushMode mode) {
        this.mode = mode;
    }

    public void setOnDoChangeListener(OnDoChangeListener listener) {
        this.listener = listener;
    }

    public void undo() {
        if (!layers.isEmpty()) {
            undone.add(layers.remove(layers.size() - 1));
            changed();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            layers.add(undone.remove(undone.size() - 1));
            changed();
        }
    }

    private void changed() {
        if (listener != null) {
            listener.onUndoCountChanged(layers.size());
            listener.onRedoCountChanged(undone.size());
        }
        invalidate();
    }

    /** The photo with the strokes, at the photo's size. */
    public Bitmap getMosaicBitmap() {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        drawLayers(canvas);
        return result;
    }

    private void drawLayers(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Layer layer : layers) {
            // An eraser stroke paints the photo back over earlier mosaic strokes; a stroke whose
            // mosaic was null is skipped.
            Bitmap look = layer.stroke.erasing ? background : layer.mosaic;
            if (look == null) {
                continue;
            }
            // The shader is laid from the canvas origin, which is the photo's origin here; REPEAT
            // tiles a pattern, and CLAMP keeps the bitmap in place, so the photo under an eraser
            // lines up with the pixels beneath.
            Shader.TileMode tile = layer.tiled && !layer.stroke.erasing ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
            paint.setShader(new BitmapShader(look, tile, tile));
            paint.setStrokeWidth(layer.stroke.brushWidth);
            canvas.drawPath(layer.stroke.path, paint);
        }
    }

    /** How the photo is fitted in the view: photo pixels to view pixels. */
    private Matrix photoToView() {
        Matrix matrix = new Matrix();
        // With no photo, or before layout, the identity is returned. Example: a 2000x1000 photo in
        // a 1000x1000 view scales by 0.5 and moves down 250 to be centred.
        if (background != null && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, background.getWidth(), background.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background == null) {
            return;
        }
        canvas.save();
        canvas.concat(photoToView());
        canvas.drawBitmap(background, 0, 0, null);
        drawLayers(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (background == null) {
            return false;
        }
        Matrix viewToPhoto = new Matrix();
        photoToView().invert(viewToPhoto);
        float[] point = {event.getX(), event.getY()};
        viewToPhoto.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            MosaicStroke stroke = new MosaicStroke();
            stroke.path = new Path();
            stroke.path.moveTo(point[0], point[1]);
            // Example: width 15 at density 2 is 30 view pixels; with the photo shown at half size,
            // mapRadius doubles this to 60 photo pixels.
            stroke.brushWidth = Math.round(viewToPhoto.mapRadius(brushWidth * getResources().getDisplayMetrics().density));
            stroke.erasing = mode == BrushMode.ERASER;
            layers.add(new Layer(stroke, mosaic, tiled));
            undone.clear();
        } else if (!layers.isEmpty()) {
            layers.get(layers.size() - 1).stroke.path.lineTo(point[0], point[1]);
        }
        changed();
        return true;
    }
}
