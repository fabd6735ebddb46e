/*
 * Ordered, mutable list of SelectImage entries backing the puzzle selection. Callers add by path,
 * remove by index or by equals(), rewrite paths in place and test membership by path. getImages()
 * hands out the backing list itself, so changes made through it land here too. isFull() reports
 * the nine-image cap, but the add methods do not check it, so callers must.
 */
package com.prisario.photoeditor.puzzle.select;

import com.lb.library.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选择的图片路径列表
 */

public class SelectImageList {

    private final ArrayList<SelectImage> images = new ArrayList<>();

    public void removeAt(int position) {
        // An out-of-range index is ignored, so a stale position does nothing.
        if (position >= 0 && position < images.size()) {
            images.remove(position);
        }
    }

    public void removeImage(final SelectImage target) {
        CollectionUtil.removeIf(images, new CollectionUtil.Filter<SelectImage>() {
            @Override
            public boolean accept(SelectImage selectImage) {
                // Matching uses SelectImage.equals, so every equal entry is removed, not just the
                // first.
                return target.equals(selectImage);
            }
        });
    }

    public void updateImagePath(SelectImage selectImage, String path) {
        for (SelectImage image : images) {
            // Every entry equal to the given one gets the new path; the entry objects themselves
            // stay in place.
            if (image.equals(selectImage)) {
                image.path = path;
            }
        }
    }

    public void addPath(String path) {
        images.add(new SelectImage(path));
    }

    public void addPaths(List<String> paths) {
        for (String path : paths) {
            images.add(new SelectImage(path));
        }
    }

    // At most nine images can be selected
    public boolean isFull() {
        return images.size() >= 9;
    }

    public String getPath(int position) {
        return images.get(position).path;
    }

    public void clear() {
        images.clear();
    }

    public boolean containsPath(String path) {
        for (SelectImage image : images) {
            // Called as path.equals, so a null argument throws NullPointerException while null
            // stored paths simply do not match.
            if (path.equals(image.path))
                return true;
        }
        return false;
    }

    public int size() {
        return images.size();
    }

    public ArrayList<SelectImage> getImages() {
        return images;
    }
}
