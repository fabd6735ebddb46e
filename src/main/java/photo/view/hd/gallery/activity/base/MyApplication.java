package photo.view.hd.gallery.activity.base;

import android.app.Application;
import android.content.Context;

import photo.view.hd.gallery.tool.AdHelper;

/**
 * The application: keeps its context for code without one and starts the ads.
 */
public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AdHelper.initAds(this);
    }
}
