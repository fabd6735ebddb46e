package photo.view.hd.gallery.activity.base;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.prisario.adv.AdvManager;
import com.prisario.adv.base.request.AdRequest;
import com.prisario.photoeditor.model.EditorLauncher;

import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.CrashHandler;

/**
 * The application: keeps its context for code without one, writes crash logs under Gallery/error
 * on external storage, starts the ads and gives the editor screens' banner places their banner.
 */
public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so code reached from here on finds it.
        appContext = this;
        CrashHandler.getInstance().init("Gallery");
        AdHelper.initAds(this);
        // The editor calls this with each screen's banner container.
        EditorLauncher.setListener(new EditorLauncher.Listener() {
            @Override
            public void onContainerReady(ViewGroup container) {
                // The banner of key ADMOB_BANNER_MAIN is shown inside the container the editor
                // gives.
                AdvManager.with(new AdRequest() {
                }.addKey("ADMOB_BANNER_MAIN")).showBanner(container);
            }
        });
    }
}
