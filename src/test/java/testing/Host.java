package testing;

import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.time.Duration;
import java.util.concurrent.Callable;

import host.MediaProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting in tests: the main looper runs by time while worker threads do their part. */
public class Host {
    /**
     * Resolved against the working directory, so the tests must run from the module folder.
     */
    public static final String PHOTO = new File("src/test/resources/media/photo.jpg").getAbsolutePath();

    /** Puts a copy of the test photo on external storage and into the media stand-in. */
    public static String addPhoto(String folder, String name, long taken) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // Files.copy throws if the target exists, so each folder and name pair can be added only
        // once per storage.
        Files.copy(Paths.get(PHOTO), file.toPath());
        ContentValues values = new ContentValues();
        values.put("datetaken", taken);
        MediaProvider.add(RuntimeEnvironment.getApplication(), file.getPath(), values);
        return file.getPath();
    }

    /** FileProvider keeps the roots of the first test that used it; each test's storage is elsewhere. */
    public static void resetFileProvider() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due. Worker threads are not
     * waited for.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // This is wall-clock time, not looper time. Each turn sleeps so worker threads can
        // progress, then idles the looper by 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle(10);
        }
    }
}
