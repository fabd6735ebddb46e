package com.prisario.photoeditor.puzzle.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.prisario.photoeditor.puzzle.render.StickerSkinTarget;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.io.File;

/**
 * The collage's image loads, through Glide. A path with a leading '/' is a file; any other path
 * is an asset.
 */
public class PuzzleImageLoader {
    /**
     * The last application context seen, used by release(). Null until the first load.
     */
    private static Context context;

    private static String model(String path) {
        return path.startsWith("/") ? Uri.fromFile(new File(path)).toString() : "file:///android_asset/" + path;
    }

    private static Context keep(Context from) {
        // The caller's own context is returned, so Glide ties the request to that screen's
        // lifecycle.
        context = from.getApplicationContext();
        return from;
    }

    /** A small square of the photo. */
    public static void loadThumbnail(ImageView view, String path) {
        if (path == null) {
            // With a null path the view shows nothing, not the image it had before.
            view.setImageDrawable(null);
            return;
        }
        Glide.with(keep(view.getContext())).load(model(path)).centerCrop().dontAnimate().into(view);
    }

    /** The photo, whole, for the preview pager. */
    public static void loadPreview(ImageView view, String path) {
        Glide.with(keep(view.getContext())).load(model(path)).fitCenter().dontAnimate().into(view);
    }

    public static void loadImage(ImageView view, String path) {
        Glide.with(keep(view.getContext())).load(model(path)).dontAnimate().into(view);
    }

    public static void loadAssetImage(ImageView view, String assetPath) {
        // The asset path must not start with '/', or it is read as a file.
        loadImage(view, assetPath);
    }

    public static void loadResource(ImageView view, int resId) {
        Glide.with(keep(view.getContext())).load(resId).dontAnimate().into(view);
    }

    /** The background of the free layout; the listener hears of the load and of its failure. */
    public static void loadBackground(StickerView view, String path, RequestListener<String, Bitmap> listener) {
        Glide.with(keep(view.getContext())).load(model(path)).asBitmap().listener(listener).into(new StickerSkinTarget(view));
    }

    /** Frees the images held in memory. */
    public static void release() {
        if (context != null) {
            // Glide requires clearMemory on the main thread.
            Glide.get(context).clearMemory();
        }
    }
}
