/*
 * A Glide target that asks for a square box sized by the screen and puts the loaded bitmap on its
 * StickerItem.
 */
package com.prisario.photoeditor.puzzle.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.prisario.photoeditor.view.sticker.StickerItem;

/**
 * Loads a photo into a sticker, at most as large as the screen.
 */
public class StickerTarget extends BaseTarget<Bitmap> {
    private final Context context;
    private final StickerItem stickerItem;

    public StickerTarget(Context context, StickerItem stickerItem) {
        this.context = context;
        this.stickerItem = stickerItem;
    }

    public StickerItem getStickerView() {
        return stickerItem;
    }

    @Override
    public void getSize(SizeReadyCallback callback) {
        // Uses the longer screen side in both directions, so the box is the same for a portrait or
        // a landscape photo. Example: on a 1080x1920 screen the box is 1920x1920.
        int size = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        callback.onSizeReady(size, size);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        // The bitmap replaces the sticker's current one; the animation is ignored.
        stickerItem.setBitmap(bitmap);
    }
}
