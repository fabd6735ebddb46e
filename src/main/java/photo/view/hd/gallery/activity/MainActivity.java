package photo.view.hd.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.preview.menu.PhotoBrowser;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.view.RenderView;

/**
 * The gallery: the photo browser and its menus on the GL view, with the entry ad on start and the
 * exit flow on leaving.
 */
public class MainActivity extends BaseActivity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RenderView renderView;
    private PhotoBrowser browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderView = new RenderView(this);
        browser = new PhotoBrowser(this);
        // The browser is the view's root layer before the view becomes the content.
        renderView.setRootLayers(browser);
        setContentView(renderView);
        browser.refresh();
        // The entry ad (or the app wall) on a start, not on a re-creation.
        if (savedInstanceState == null) {
            AdHelper.showInterstitialIfDue(this);
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public PhotoBrowser getBrowser() {
        return browser;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of request 120: the operation ("operation", -1 when absent) and "path" are
        // applied to the selected groups. It runs before the selection is cleared, since it reads
        // that selection.
        if (requestCode == 120 && resultCode == RESULT_OK && data != null) {
            browser.getFileOperator().execute(data.getIntExtra("operation", -1), browser.getSelectedGroups(), data.getStringExtra("path"));
            browser.clearSelection();
            browser.refresh();
        } else if (requestCode == 0) {
            browser.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the browser does not consume the back press.
        if (!browser.onBackPressed()) {
            // The exit flow (rate dialog or exit ad) comes first, then the screen finishes.
            AdHelper.showExtraInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view is paused and resumed together with the activity.
        renderView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderView.onResume();
    }
}
