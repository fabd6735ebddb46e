/*
 * Opens a map app at a latitude and longitude, or shows a short toast when no app handles the
 * request.
 */
package photo.view.hd.gallery.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Locale;

import photo.view.hd.gallery.R;

/**
 * Shows a place in a map app.
 */
public class MapLauncher {

    public static void showOnMap(Context context, double latitude, double longitude) {
        // Locale.US keeps the decimal point a dot, so the comma between the two numbers stays the
        // only comma.
        String point = String.format(Locale.US, "%f,%f", latitude, longitude);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_map, Toast.LENGTH_SHORT).show();
        }
    }
}
