/*
 * Keeps one static texture cache shared by every layer: icon decodes a drawable resource, text
 * paints a white label into a bitmap, and both store the result under a prefixed key. release
 * hands each cached texture to the RenderView last given to generate and then empties the cache.
 * Every access takes the cache's lock.
 */
package photo.view.hd.gallery.preview.menu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

import photo.view.hd.gallery.view.RenderView;

/**
 * The textures of the HUD's icons and labels, made once from resources and text; release()
 * frees them.
 */
public class LayerHelper {
    /**
     * Keys start with "icon:" or "text:", so an icon id and a label never share an entry.
     */
    private static final Map<String, RenderView.Texture> CACHE = new HashMap<>();
    private RenderView view;

    public void generate(RenderView view, RenderView.Collector collector) {
        this.view = view;
    }

    public void release() {
        synchronized (CACHE) {
            if (view != null) {
                for (RenderView.Texture texture : CACHE.values()) {
                    view.release(texture);
                }
            }
            CACHE.clear();
        }
    }

    static RenderView.Texture icon(Resources resources, int id) {
        synchronized (CACHE) {
            String key = "icon:" + id;
            RenderView.Texture texture = CACHE.get(key);
            if (texture == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
                // A resource that does not decode yields null and is not cached, so the next call
                // tries it again.
                if (bitmap == null) {
                    return null;
                }
                texture = new RenderView.Texture(bitmap);
                CACHE.put(key, texture);
            }
            return texture;
        }
    }

    /** A label in white on nothing, the text's height in pixels. */
    static RenderView.Texture text(String text, float size) {
        synchronized (CACHE) {
            // The size is part of the key, so the same text at two sizes makes two textures.
            String key = "text:" + size + ":" + text;
            RenderView.Texture texture = CACHE.get(key);
            if (texture == null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(size);
                paint.setColor(Color.WHITE);
                // The width is at least 1 pixel because Bitmap.createBitmap rejects a zero size,
                // as empty text would give.
                int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
                // The height is 1.3 times the size, which leaves room below the baseline drawn at
                // y = size; for size 20 the bitmap is 26 tall with the baseline at 20.
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, (int) Math.ceil(size * 1.3f)), Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawText(text, 0, size, paint);
                texture = new RenderView.Texture(bitmap);
                CACHE.put(key, texture);
            }
            return texture;
        }
    }
}
