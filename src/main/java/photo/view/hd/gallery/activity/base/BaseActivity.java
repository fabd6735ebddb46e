/*
 * Base screen that gives subclasses a camera launcher, with a toast when no camera app can be
 * started.
 */
package photo.view.hd.gallery.activity.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import photo.view.hd.gallery.R;

/**
 * The gallery's screens.
 */
public class BaseActivity extends Activity {

    /** Opens the camera app. */
    public void openCamera() {
        try {
            // With no matching app, startActivity throws ActivityNotFoundException, which is
            // caught so the screen stays open.
            startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_camera, Toast.LENGTH_SHORT).show();
        }
    }
}
