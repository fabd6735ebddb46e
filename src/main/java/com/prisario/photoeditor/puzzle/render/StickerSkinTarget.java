/*
 * Glide target that, once the bitmap loads, sets it as the StickerView's skin, wrapped in a
 * ScaledBitmapDrawable so it is centre-cropped to the skin's bounds. If the load fails, the
 * drawable Glide passes to onLoadFailed goes to the same setter instead.
 */
package com.prisario.photoeditor.puzzle.render;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.prisario.photoeditor.view.sticker.StickerView;

public class StickerSkinTarget extends SimpleTarget<Bitmap> {
    private StickerView stickerView;

    public StickerSkinTarget(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        this.stickerView.setSkinDrawable(new ScaledBitmapDrawable(bitmap));
    }

    @Override
    public void onLoadFailed(Exception exception, Drawable drawable) {
        this.stickerView.setSkinDrawable(drawable);
    }
}
