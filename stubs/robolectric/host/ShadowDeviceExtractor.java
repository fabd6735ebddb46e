/*
 * Host stand-in for MediaExtractor as a device answers it: one sample at a time of the selected
 * tracks of the MediaDevice's file, in time order, with its time and sync flag; seeks go to sync
 * samples.
 */
package host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.TreeSet;

@Implements(MediaExtractor.class)
public class ShadowDeviceExtractor {
    private MediaDevice.Media media;
    private final TreeSet<Integer> selected = new TreeSet<>();
    private int[] positions;

    @Implementation
    protected void setDataSource(String path) {
        media = MediaDevice.get(path);
        if (media == null) {
            // An unknown path throws IllegalArgumentException in this stub, where MediaExtractor
            // throws IOException.
            throw new IllegalArgumentException("no media at " + path);
        }
        positions = new int[media.formats.size()];
    }

    @Implementation
    protected int getTrackCount() {
        return media.formats.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return media.formats.get(index);
    }

    @Implementation
    protected void selectTrack(int index) {
        if (index < 0 || index >= media.formats.size()) {
            throw new IllegalArgumentException("no track " + index);
        }
        selected.add(index);
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected.remove(index);
    }

    /** The selected track whose next sample comes first, or -1 at the end. */
    @Implementation
    protected int getSampleTrackIndex() {
        int best = -1;
        for (int track : selected) {
            List<MediaDevice.Sample> samples = media.samples.get(track);
            if (positions[track] < samples.size() && (best < 0
                    || samples.get(positions[track]).timeUs < media.samples.get(best).get(positions[best]).timeUs)) {
                best = track;
            }
        }
        return best;
    }

    private MediaDevice.Sample current() {
        int track = getSampleTrackIndex();
        return track < 0 ? null : media.samples.get(track).get(positions[track]);
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        MediaDevice.Sample sample = current();
        if (sample == null) {
            return -1;
        }
        buffer.put(offset, sample.data);
        return sample.data.length;
    }

    @Implementation
    protected long getSampleTime() {
        MediaDevice.Sample sample = current();
        return sample == null ? -1 : sample.timeUs;
    }

    @Implementation
    protected int getSampleFlags() {
        MediaDevice.Sample sample = current();
        // Only the sync flag is ever reported, while MediaExtractor can also set other flags, such
        // as SAMPLE_FLAG_ENCRYPTED.
        return sample != null && sample.sync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected boolean advance() {
        int track = getSampleTrackIndex();
        if (track < 0) {
            return false;
        }
        positions[track]++;
        return getSampleTrackIndex() >= 0;
    }

    /** Each selected track goes to the sync sample before, after or nearest to the time. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int track : selected) {
            List<MediaDevice.Sample> samples = media.samples.get(track);
            int before = 0, after = -1;
            for (int i = 0; i < samples.size(); i++) {
                if (!samples.get(i).sync) {
                    continue;
                }
                if (samples.get(i).timeUs <= timeUs) {
                    before = i;
                } else {
                    after = i;
                    break;
                }
            }
            if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
                positions[track] = after < 0 ? samples.size() : after;
            } else if (mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && after >= 0
                    && samples.get(after).timeUs - timeUs < timeUs - samples.get(before).timeUs) {
                positions[track] = after;
            } else {
                positions[track] = before;
            }
        }
    }

    /**
     * Frees nothing in this stub, unlike MediaExtractor, which releases its native resources.
     */
    @Implementation
    protected void release() {
    }
}
