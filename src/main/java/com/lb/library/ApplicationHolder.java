package com.lb.library;

import android.app.Application;

/**
 * Holds the running Application for code that has no Context at hand.
 */
public class ApplicationHolder {
    private static final ApplicationHolder INSTANCE = new ApplicationHolder();
    private Application application;

    public static ApplicationHolder getInstance() {
        return INSTANCE;
    }

    /**
     * getApplication answers null until init has run; a second init replaces the held Application.
     */
    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
