/*
 * Host stand-in for the media scanner: Robolectric's shadow only records the paths. This one adds
 * each existing file to the MediaProvider stand-in, when it is installed, and answers
 * onScanCompleted on the main looper, as the platform's scanner connection does.
 */
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    /**
     * mimeTypes is ignored here; the platform's scanner takes them as type hints.
     */
    @Implementation
    protected static void scanFile(final Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener listener) {
        for (final String path : paths) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Uri uri = null;
                if (new File(path).exists() && MediaProvider.installed(context)) {
                    uri = MediaProvider.add(context, path, null);
                }
                if (listener != null) {
                    listener.onScanCompleted(path, uri);
                }
            });
        }
    }
}
