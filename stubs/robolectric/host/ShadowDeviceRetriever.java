/*
 * Host stand-in for MediaMetadataRetriever: metadata of the MediaDevice's file, and for frames one
 * solid grey bitmap of the video's size, since the host decodes no video.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceRetriever {
    private MediaDevice.Media media;

    @Implementation
    protected void setDataSource(String path) {
        media = MediaDevice.get(path);
        if (media == null) {
            throw new IllegalArgumentException("no media at " + path);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(media.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(media.width);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(media.height);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return String.valueOf(media.rotation);
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (media.width == 0 || timeUs > media.durationMs * 1000L) {
            return null;
        }
        // Each frame is one solid grey ARGB_8888 bitmap and option is ignored, unlike
        // MediaMetadataRetriever, which decodes a frame near the time as the option asks.
        Bitmap frame = Bitmap.createBitmap(media.width, media.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }

    @Implementation
    protected void release() {
    }
}
