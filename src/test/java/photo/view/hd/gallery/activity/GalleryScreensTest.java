/*
 * Robolectric tests, against the emulated external storage root, of the paste folder picker, the
 * crash log writer, the video player and the slideshow. The picker tests browse real folders made
 * under that root and read the rows straight from the list adapter. The crash test puts a
 * SecurityManager in place around one handler call. The player and slideshow tests drive their
 * views' listeners and timers.
 */
package photo.view.hd.gallery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.MediaProvider;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.CrashHandler;
import photo.view.hd.gallery.view.SlideShowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.addPhoto;
import static testing.Host.await;
import static testing.Host.idle;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
    private File root;

    @Before
    public void setUp() {
        MediaProvider.install();
        root = Environment.getExternalStorageDirectory();
    }

    private PasteActivity paste() {
        // Operation 3 goes in here and must come back unchanged in the result.
        return Robolectric.buildActivity(PasteActivity.class, new Intent().putExtra("operation", 3)).setup().get();
    }

    private static List<String> rows(PasteActivity activity) {
        ListView list = activity.findViewById(R.id.paste_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter items are File objects, and only their names are compared.
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void thePasteScreenBrowsesFoldersAndGoesUp() {
        new File(root, "b/inner").mkdirs();
        new File(root, "A").mkdirs();
        // The folder whose name starts with a dot is left out, and the rows list A before b.
        new File(root, ".hidden").mkdirs();
        PasteActivity activity = paste();
        assertFalse(activity.findViewById(R.id.paste_here).isEnabled());
        ListView list = activity.findViewById(R.id.paste_grid);
        // Row 0 opens the storage root; paste_here starts disabled and is enabled once a folder is
        // open.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("A", "b"), rows(activity));
        assertEquals(root.getAbsolutePath(), ((TextView) activity.findViewById(R.id.paste_dir)).getText().toString());
        assertTrue(activity.findViewById(R.id.paste_here).isEnabled());
        // Row 1 is b, showing inner. Back climbs one level, and two more presses from the root
        // close the screen with RESULT_CANCELED.
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("inner"), rows(activity));
        activity.onBackPressed();
        assertEquals(List.of("A", "b"), rows(activity));
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aNewFolderNeedsAFreshNameAndPasteHereAnswersTheFolder() {
        PasteActivity activity = paste();
        ((ListView) activity.findViewById(R.id.paste_grid)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.new_folder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming an empty name shows new_folder_error; the idle lets the toast post.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(activity.getString(R.string.new_folder_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.new_folder).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("Trips");
        // A fresh name creates the folder on disk and adds it to the rows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(new File(root, "Trips").isDirectory());
        assertTrue(rows(activity).contains("Trips"));

        // Paste here answers RESULT_OK with the open folder's path.
        activity.findViewById(R.id.paste_here).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("operation", -1));
    }

    @Test
    public void anUncaughtExceptionWritesTheCrashLog() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws so that System.exit does not stop the test JVM; checkPermission allows
        // everything else, and the old manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException expected) {
            // the handler ends the process once the log is written
        } finally {
            System.setSecurityManager(previous);
        }
        // One log file is written, named crash- plus six number groups, and it holds the exception
        // text.
        File[] logs = new File(root, "Gallery/error").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("crash-\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.txt"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
    }

    @Test
    public void theVideoPlayerPlaysPausesAndClosesAtTheEnd() {
        Uri video = Uri.parse("content://media/external/video/media/7");
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4")
                        .putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0)).setup();
        VideoPlayerActivity activity = controller.get();
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.surface_view));
        assertEquals(video.toString(), player.getVideoURIString());
        // The orientation extra becomes the requested orientation, and playback follows pause and
        // resume.
        assertEquals(0, activity.getRequestedOrientation());
        assertTrue(((VideoView) activity.findViewById(R.id.surface_view)).isPlaying());
        controller.pause();
        assertFalse(((VideoView) activity.findViewById(R.id.surface_view)).isPlaying());
        controller.resume();
        assertTrue(((VideoView) activity.findViewById(R.id.surface_view)).isPlaying());

        // A player error shows video_err and finishes the screen.
        player.getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        assertEquals(activity.getString(R.string.video_err), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        VideoPlayerActivity staying = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().setData(video).putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false)).setup().get();
        shadowOf((VideoView) staying.findViewById(R.id.surface_view)).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertFalse(staying.isFinishing());
    }

    @Test
    public void theSlideshowShowsTheLocalPhotosOneAfterAnother() throws Exception {
        String older = addPhoto("DCIM/Camera", "a.jpg", 1000);
        String newer = addPhoto("Pictures", "b.jpg", 2000);
        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class).setup().get();
        // The slideshow view is the first child of the content frame.
        SlideShowView slides = (SlideShowView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> slides.getCurrentPhoto() != null);
        // b.jpg, added with 2000, is shown first; after 3 s the slideshow moves on to a.jpg.
        assertEquals(newer, slides.getCurrentPhoto().path);
        idle(3000);
        assertEquals(older, slides.getCurrentPhoto().path);
    }
}
