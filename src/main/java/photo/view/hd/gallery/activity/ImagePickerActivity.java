/*
 * Takes the content URI from the launching intent, streams it into the system wallpaper, shows a
 * toast with the outcome, returns RESULT_OK or RESULT_CANCELED and finishes without showing any
 * layout.
 */
package photo.view.hd.gallery.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.InputStream;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;

/**
 * Answers ACTION_ATTACH_DATA for a photo of the media provider: sets it as the wallpaper.
 */
public class ImagePickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean done = false;
        if (intent.getData() != null) {
            // try-with-resources closes the stream even when setStream throws; any failure, an
            // unreadable URI included, ends in the failure toast and RESULT_CANCELED.
            try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                WallpaperManager.getInstance(this).setStream(in);
                done = true;
            } catch (Exception e) {
                done = false;
            }
        }
        Toast.makeText(this, done ? R.string.wallpaper_set : R.string.wallpaper_failed, Toast.LENGTH_SHORT).show();
        setResult(done ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
