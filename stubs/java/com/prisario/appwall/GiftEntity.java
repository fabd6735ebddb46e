/*
 * Stand-in for the app wall library: one promoted app ("gift"). Nothing here installs or hides
 * one, so a gift is neither.
 */
package com.prisario.appwall;

import java.io.Serializable;

public class GiftEntity implements Serializable {
    private final int id;
    private final String title;

    public GiftEntity(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isInstalled() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }
}
