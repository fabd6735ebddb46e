/*
 * Robolectric tests of the video cut screen. setUp registers the clip with the media device and
 * with the media provider under the same duration. open() starts VideoCutActivity on a file Uri
 * with a save folder extra. play() then fires the surface callbacks so the player prepares and
 * starts. The tests work the preview, the range bar and Save, and check the times shown, the
 * player state, the files written, the dialogs, and that destroy shuts down the activity's
 * executor.
 */
package com.prisario.photoeditor.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.videoeditor.rangeview.RangeBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.MediaDevice;
import host.MediaProvider;

import static testing.Host.await;
import static testing.Host.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {
    static final String CLIP = new File("src/test/resources/media/clip.mp4").getAbsolutePath();
    /**
     * Output folder handed to the activity under SAVE_DIR_KEY; the save tests list it, and the
     * failing-save test makes this path a plain file.
     */
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        MediaProvider.install();
        MediaDevice.install();
        ContentValues values = new ContentValues();
        // The duration comes from the file registered on the media device, so the provider row and
        // the player agree on the clip's length.
        values.put(MediaStore.Video.Media.DURATION, MediaDevice.addFile(CLIP).durationMs);
        MediaProvider.add(RuntimeEnvironment.getApplication(), CLIP, values);
        saveDir = new File(Environment.getExternalStorageDirectory(), "Movies/Cut");
    }

    private ActivityController<VideoCutActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .setData(Uri.fromFile(new File(path))).putExtra("SAVE_DIR_KEY", saveDir.getPath());
        return Robolectric.buildActivity(VideoCutActivity.class, intent).setup();
    }

    /** Shows the surface, as a device does once the window is up, and lets the player prepare. */
    private VideoCutActivity play(ActivityController<VideoCutActivity> controller) {
        VideoCutActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // The callbacks are called by hand, as a device does once the window shows; calling play()
        // twice therefore creates the surface twice.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // 100 ms of idle time lets the player prepare and start before the caller checks it.
        idle(100);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(VideoCutActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static void drag(View bar, float fromX, float toX) {
        // All three events share one timestamp, so the view sees a press, a single move step and a
        // release with no time between them.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void opensTheVideoWithItsTitleAndLength() {
        VideoCutActivity activity = open(CLIP).get();
        // The title is the file name without its extension; the end time is the clip length
        // formatted as 00:00:03.
        assertEquals("clip", text(activity, R.id.title_name));
        assertEquals("00:00:00", text(activity, R.id.start_time));
        assertEquals("00:00:03", text(activity, R.id.end_time));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnknownVideoShowsTheLoadErrorAndOnlyBackWorks() {
        VideoCutActivity activity = open(new File("unknown.mp4").getAbsolutePath()).get();
        // An unknown file shows the load_error toast and leaves Save and the preview without click
        // listeners, so only the back button acts.
        assertEquals(activity.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.save_layout).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.surfaceView_layout).hasOnClickListeners());
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingThePreviewPausesAndPlays() {
        VideoCutActivity activity = play(open(CLIP));
        assertTrue(player(activity).isPlaying());
        // After 1.1 s of playback the start label reads 00:00:01, so that label follows the
        // playing position.
        idle(1100);
        assertEquals("00:00:01", text(activity, R.id.start_time));

        FrameLayout preview = activity.findViewById(R.id.surfaceView_layout);
        // The first tap pauses and puts a foreground over the preview, and the second resumes and
        // removes it.
        preview.performClick();
        assertFalse(player(activity).isPlaying());
        assertNotNull(preview.getForeground());
        preview.performClick();
        assertTrue(player(activity).isPlaying());
        assertNull(preview.getForeground());
    }

    @Test
    public void aSurfaceMadeAgainGetsANewPlayerAndTheOldOneIsReleased() {
        ActivityController<VideoCutActivity> controller = open(CLIP);
        VideoCutActivity activity = play(controller);
        MediaPlayer first = player(activity);
        // A second surfaceCreated must release the first player, leaving its shadow in END, and
        // start a new one.
        play(controller);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void draggingTheStartThumbPausesUpdatesTheTimesAndSeeks() throws Exception {
        ActivityController<VideoCutActivity> controller = open(CLIP);
        VideoCutActivity activity = play(controller);
        View bar = activity.findViewById(R.id.rangebar);
        // 12 dp in pixels is the thumb width; third lies one third of the way along the track
        // between the thumbs. With density 1 and a 324 px bar, thumb = 12 and third = 12 + 300 / 3
        // = 112.
        float thumb = 12 * activity.getResources().getDisplayMetrics().density;
        float third = thumb + (bar.getWidth() - 2 * thumb) / 3;
        // A press half a thumb from the left edge takes hold of the start thumb.
        drag(bar, thumb / 2, third);

        MediaPlayer player = player(activity);
        assertFalse(player.isPlaying());
        assertEquals("00:00:00", text(activity, R.id.start_time));
        assertEquals("00:00:02", text(activity, R.id.end_time));
        // Integer arithmetic: a 3000 ms duration gives 3000 * 33 / 100 = 990 ms, the position the
        // seek must reach.
        await(() -> player.getCurrentPosition() == player.getDuration() * 33 / 100);
        controller.pause().stop().destroy();
        assertTrue(((java.util.concurrent.ExecutorService) ReflectionHelpers.getField(activity, "executor")).isShutdown());
    }

    @Test
    public void theThumbnailStripReplacesTheLoadingDots() throws Exception {
        VideoCutActivity activity = play(open(CLIP));
        View loading = activity.findViewById(R.id.loading_layout);
        // The loading dots go GONE once the thumbnail strip is ready, and the strip becomes the
        // range bar's BitmapDrawable background.
        await(() -> loading.getVisibility() == View.GONE);
        assertTrue(activity.findViewById(R.id.rangebar).getBackground() instanceof BitmapDrawable);
        // A range bar not laid out yet gets no frames.
        assertTrue(new ThumbnailTask(activity, new RangeBar(activity, null), VideoUtils.getVideoInfo(activity.videoInfo),
                activity.videoInfo, null).extractFrames().isEmpty());
    }

    @Test
    public void saveCutsTheRangeIntoANewFileScansItAndCloses() throws Exception {
        VideoCutActivity activity = play(open(CLIP));
        activity.findViewById(R.id.save_layout).performClick();
        await(activity::isFinishing);

        File[] saved = saveDir.listFiles();
        assertEquals(1, saved.length);
        // The name is VID_, eight digits, an underscore, six digits and .mp4; result code 4 and a
        // toast of the saved path go with it.
        assertTrue(saved[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(saved[0].length() > 0);
        assertEquals(4, shadowOf(activity).getResultCode());
        assertEquals(saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // Querying the files table by _data shows that the saved file was scanned into the media
        // store.
        try (android.database.Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data=?", new String[]{saved[0].getPath()}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    /**
     * Returns the first AlertDialog still showing, or null when none is, so the waits below can
     * poll it.
     */
    private static AlertDialog errorDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aFailedCutShowsTheSaveErrorAndOkClosesTheProgress() throws Exception {
        // A plain file now sits where the save folder should be, which sends the save down its
        // error path.
        saveDir.getParentFile().mkdirs();
        assertTrue(saveDir.createNewFile());
        VideoCutActivity activity = play(open(CLIP));
        activity.findViewById(R.id.save_layout).performClick();
        idle(10);
        await(() -> errorDialog() != null);
        AlertDialog error = errorDialog();
        assertEquals(activity.getString(R.string.save_error_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK must remove every fragment, the progress one included, while the activity stays open.
        await(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(activity.isFinishing());
        // Waits until no thread is inside showSaveError, so that call must return once OK is
        // pressed.
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(frame -> frame.getMethodName().equals("showSaveError")));
    }
}
