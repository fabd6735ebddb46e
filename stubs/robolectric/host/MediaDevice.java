/*
 * Host stand-in for the device's media framework: Robolectric has no codecs and no file parsers.
 * It holds the videos a run knows of (read from real MP4 files with mp4parser) and answers
 * MediaPlayer, MediaExtractor and MediaMetadataRetriever through the shadows beside it.
 */
package host;

import android.media.MediaFormat;

import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.support.Matrix;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDevice {

    public static class Sample {
        public final long timeUs;
        public final boolean sync;
        public final byte[] data;

        Sample(long timeUs, boolean sync, byte[] data) {
            this.timeUs = timeUs;
            this.sync = sync;
            this.data = data;
        }
    }

    public static class Media {
        public int durationMs;
        public int width;
        public int height;
        public int rotation;
        public final List<MediaFormat> formats = new ArrayList<>();
        public final List<List<Sample>> samples = new ArrayList<>();
    }

    private static final Map<String, Media> MEDIA = new HashMap<>();

    /** Forgets every video and lets the player shadow answer from this device. */
    public static void install() {
        MEDIA.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Media media = get(source);
            return media == null ? null : new ShadowMediaPlayer.MediaInfo(media.durationMs, 0);
        });
    }

    public static Media get(String path) {
        return MEDIA.get(path);
    }

    static Media get(DataSource source) {
        for (Map.Entry<String, Media> entry : MEDIA.entrySet()) {
            if (DataSource.toDataSource(entry.getKey()).equals(source)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Reads an MP4 file's tracks and samples so that the media classes can play and cut it. */
    public static Media addFile(String path) throws IOException {
        Movie movie = MovieCreator.build(path);
        Media media = new Media();
        for (Track track : movie.getTracks()) {
            long timescale = track.getTrackMetaData().getTimescale();
            long durationUs = track.getDuration() * 1_000_000 / timescale;
            SampleEntry entry = track.getSampleEntries().get(0);
            List<Sample> samples = new ArrayList<>();
            long[] syncs = track.getSyncSamples();
            long[] durations = track.getSampleDurations();
            long time = 0;
            int maxSize = 0;
            for (int i = 0; i < track.getSamples().size(); i++) {
                ByteBuffer buffer = track.getSamples().get(i).asByteBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                maxSize = Math.max(maxSize, data.length);
                boolean sync = syncs == null || Arrays.binarySearch(syncs, i + 1) >= 0;
                samples.add(new Sample(time * 1_000_000 / timescale, sync, data));
                time += durations[i];
            }
            MediaFormat format;
            if ("vide".equals(track.getHandler())) {
                media.width = (int) track.getTrackMetaData().getWidth();
                media.height = (int) track.getTrackMetaData().getHeight();
                Matrix matrix = track.getTrackMetaData().getMatrix();
                media.rotation = Matrix.ROTATE_90.equals(matrix) ? 90 : Matrix.ROTATE_180.equals(matrix) ? 180
                        : Matrix.ROTATE_270.equals(matrix) ? 270 : 0;
                format = MediaFormat.createVideoFormat(mime(entry.getType()), media.width, media.height);
            } else if (entry instanceof AudioSampleEntry) {
                AudioSampleEntry audio = (AudioSampleEntry) entry;
                format = MediaFormat.createAudioFormat(mime(entry.getType()), (int) audio.getSampleRate(), audio.getChannelCount());
            } else {
                continue;
            }
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            media.durationMs = (int) Math.max(media.durationMs, durationUs / 1000);
            media.formats.add(format);
            media.samples.add(samples);
        }
        MEDIA.put(path, media);
        return media;
    }

    private static String mime(String type) {
        switch (type) {
            case "avc1":
            case "avc3":
                return MediaFormat.MIMETYPE_VIDEO_AVC;
            case "hvc1":
            case "hev1":
                return MediaFormat.MIMETYPE_VIDEO_HEVC;
            case "mp4v":
                return MediaFormat.MIMETYPE_VIDEO_MPEG4;
            case "mp4a":
                return MediaFormat.MIMETYPE_AUDIO_AAC;
            default:
                return "application/" + type;
        }
    }
}
