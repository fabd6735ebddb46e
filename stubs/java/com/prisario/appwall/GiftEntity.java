/*
 * Stand-in for the app wall library: one promoted app ("gift").
 */
package com.prisario.appwall;

import java.io.Serializable;

public class GiftEntity implements Serializable {
    private final int id;
    private final String title;
    private boolean installed;
    private boolean hidden;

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
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
