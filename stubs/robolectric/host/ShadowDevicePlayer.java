/*
 * Host stand-in: Robolectric's MediaPlayer shadow with the video size of the MediaDevice's file.
 */
package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowDevicePlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getVideoWidth() {
        // Gives the file's width even before prepare, where MediaPlayer returns 0 until known.
        MediaDevice.Media media = getDataSource() == null ? null : MediaDevice.get(getDataSource());
        return media == null ? 0 : media.width;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        MediaDevice.Media media = getDataSource() == null ? null : MediaDevice.get(getDataSource());
        return media == null ? 0 : media.height;
    }
}
