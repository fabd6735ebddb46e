/*
 * Holds one media-store image bucket for the album menu: its bucket id, display name, the path
 * used for its thumbnail and its image count, all filled in through setters after a query.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.Context;

import com.prisario.photoeditor.R;

public class Album {

    private int bucketId;
    private String name;
    private String path;
    private int count;

    /**
     * The all-images entry leaves bucketId at 0, which the image query reads as no bucket filter.
     */
    public static Album createAllAlbum(Context context) {
        Album album = new Album();
        album.setName(context.getString(R.string.puzzle_all_image));
        return album;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }
}
