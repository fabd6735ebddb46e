/*
 * Stand-in for the app wall library (cross-promotion served by its maker's server, which cannot be
 * had here): the wall's settings.
 */
package com.prisario.appwall;

public class AppWallConfig {
    boolean autoShow;
    int firstShowCount;
    int showInterval;

    public AppWallConfig setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        return this;
    }

    public AppWallConfig setFirstShowCount(int firstShowCount) {
        this.firstShowCount = firstShowCount;
        return this;
    }

    public AppWallConfig setShowInterval(int showInterval) {
        this.showInterval = showInterval;
        return this;
    }
}
