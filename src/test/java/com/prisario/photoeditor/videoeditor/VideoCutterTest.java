/*
 * Tests VideoCutter.cutVideo on files registered with the media device. Each written file is
 * compared byte for byte with the samples expect() picks from that device's tracks. The shared
 * listener records only onFinished, as "isSuccess outputPath", so a test can check the outcome and
 * the path together. The last test runs the cut on its own thread with an activity, to reach the
 * error dialog that holds the cut until OK.
 */
package com.prisario.photoeditor.videoeditor;

import android.os.Environment;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import host.MediaDevice;

import static com.prisario.photoeditor.videoeditor.VideoCutActivityTest.CLIP;
import static testing.Host.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    private static final String SILENT = new File("src/test/resources/media/silent.mp4").getAbsolutePath();
    private String saveDir;
    /**
     * Null until onFinished runs, so a null value means the cut has not reported an end.
     */
    private final AtomicReference<String> finished = new AtomicReference<>();
    private final VideoCutter.CutListener listener = new VideoCutter.CutListener() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFinished(boolean isSuccess, String resultPath, String outputPath) {
            finished.set(isSuccess + " " + outputPath);
        }
    };

    @Before
    public void setUp() throws Exception {
        MediaDevice.install();
        MediaDevice.addFile(CLIP);
        MediaDevice.addFile(SILENT);
        saveDir = new File(Environment.getExternalStorageDirectory(), "Movies").getPath();
    }

    private static Video video(String path) {
        Video video = new Video();
        video.setPath(path);
        return video;
    }

    /** The samples a device copies: from the sync sample at or before (or nearest to) the start to the end. */
    private static void expect(ByteArrayOutputStream out, List<MediaDevice.Sample> samples, long start, long end, boolean nearest) {
        int first = 0;
        for (int i = 0; i < samples.size(); i++) {
            if (samples.get(i).sync && (samples.get(i).timeUs <= start
                    || nearest && samples.get(i).timeUs - start < start - samples.get(first).timeUs)) {
                first = i;
            }
        }
        for (int i = first; i < samples.size() && samples.get(i).timeUs <= end; i++) {
            out.write(samples.get(i).data, 0, samples.get(i).data.length);
        }
    }

    @Test
    public void copiesTheVideoThenTheAudioSamplesOfTheRange() throws Exception {
        VideoCutter cutter = new VideoCutter();
        // The expected bytes run from 1 s to 2 s, which is the start plus the fourth argument.
        assertTrue(cutter.cutVideo(null, video(CLIP), 90, 1_000_000, 1_000_000, "cut.mp4", listener, saveDir));

        File out = new File(saveDir, "cut.mp4");
        assertEquals("true " + out.getPath(), finished.get());
        MediaDevice.Media media = MediaDevice.get(CLIP);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Video, track 0, starts at the sync sample at or before the start, and audio, track 1, at
        // the nearest one; the file must hold the video bytes followed by the audio bytes.
        expect(expected, media.samples.get(0), 1_000_000, 2_000_000, false);
        expect(expected, media.samples.get(1), 1_000_000, 2_000_000, true);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void aRangeToThePlayersEndIsCappedAtTheVideoTrack() throws Exception {
        // The player length in microseconds exceeds the video track's durationUs, so this range
        // runs past the track, and the cut must still succeed.
        long playerEnd = MediaDevice.get(CLIP).durationMs * 1000L;
        assertTrue(playerEnd > MediaDevice.get(CLIP).formats.get(0).getLong("durationUs"));
        assertTrue(new VideoCutter().cutVideo(null, video(CLIP), 0, 500_000, playerEnd - 500_000, "end.mp4", listener, saveDir));
    }

    @Test
    public void aVideoWithoutSoundIsCutToo() throws Exception {
        assertTrue(new VideoCutter().cutVideo(null, video(SILENT), 0, 0, 1_000_000, "silent.mp4", listener, saveDir));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Only track 0 is expected in the output.
        expect(expected, MediaDevice.get(SILENT).samples.get(0), 0, 1_000_000, false);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(saveDir, "silent.mp4").toPath()));
    }

    @Test
    public void aStartPastTheVideoShowsTheSaveErrorUntilOk() throws Exception {
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class).get();
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The cut runs off the test thread because it does not return until OK is pressed; a start
        // at 5 s lies past the clip.
        Thread cut = new Thread(() -> result.set(new VideoCutter().cutVideo(activity, video(CLIP), 0, 5_000_000, 0,
                "late.mp4", listener, saveDir)));
        cut.start();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        // No finish is reported while the dialog is up.
        assertNull(finished.get());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK the thread ends, cutVideo returns false, and onFinished reports failure with a
        // null output path.
        cut.join(5000);
        assertFalse(cut.isAlive());
        assertFalse(result.get());
        assertEquals("false null", finished.get());
    }
}
