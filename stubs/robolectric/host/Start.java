/*
 * The host's start: runs one activity of the app in Robolectric, as a device would start it, and
 * prints what the screen then shows. Usage (see the README): ./start ACTIVITY [FILE ...] [KEY=VALUE ...]
 * [click=ID ...]. Each FILE is handed to the stand-ins (media provider, and the media device for a
 * video); the first becomes the intent's data. KEY=VALUE becomes a String extra, or a list of
 * Strings when VALUE holds commas. click=ID taps that view; a screen it starts is shown next.
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.model.MediaSet;
import photo.view.hd.gallery.preview.menu.PhotoBrowser;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Start {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: ./start ACTIVITY [FILE] [KEY=VALUE ...]");
            System.exit(2);
        }
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void show() throws Exception {
            String[] args = System.getProperty("start.args").split("\n");
            MediaProvider.install();
            MediaDevice.install();
            // A device reports the OpenGL ES version it runs; Robolectric reports none.
            ConfigurationInfo gl = new ConfigurationInfo();
            gl.reqGlEsVersion = 0x20000;
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setDeviceConfigurationInfo(gl);
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), args[0]);
            List<String> clicks = new ArrayList<>();
            for (int i = 1; i < args.length; i++) {
                int equals = args[i].indexOf('=');
                String key = equals > 0 ? args[i].substring(0, equals) : null, value = args[i].substring(equals + 1);
                if (key == null) {
                    File file = new File(args[i]).getAbsoluteFile();
                    File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
                    for (File each : files) {
                        Uri uri = Uri.fromFile(register(each));
                        if (intent.getData() == null && !file.isDirectory()) {
                            intent.setData(uri);
                        }
                    }
                } else if (key.equals("click")) {
                    clicks.add(value);
                } else if (value.contains(",")) {
                    intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split(","))));
                } else {
                    intent.putExtra(key, value);
                }
            }
            Activity activity = show(intent);
            for (String click : clicks) {
                int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
                System.out.println("click: " + click);
                activity.findViewById(id).performClick();
                settle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // The next screen is built afresh from its intent, and the previous activity gets
                // no onPause or onStop as it would on a device.
                activity = next == null ? activity : show(next);
                if (next == null) {
                    print(activity);
                }
            }
        }

        private static Activity show(Intent intent) throws Exception {
            // An intent that names no component, such as an implicit one, fails here with a
            // NullPointerException, where a device would resolve it to an activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            createSurfaces(activity.getWindow().getDecorView());
            settle();
            print(activity);
            return activity;
        }

        /** Lets two seconds pass on the main looper while worker threads run. */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                // The main looper's clock moves two seconds in all, yet the sleeps give worker
                // threads only about one second of real time, so code timed by the looper sees
                // more time pass than a device would.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }

        private static void print(Activity activity) {
            System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            if (activity instanceof MainActivity) {
                PhotoBrowser browser = ((MainActivity) activity).getBrowser();
                for (MediaSet album : browser.getAlbums()) {
                    System.out.println("  album: " + album.name + " (" + album.getItemCount() + ")");
                }
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private static File register(File file) throws Exception {
            ContentValues values = new ContentValues();
            if (file.getName().toLowerCase().endsWith(".mp4")) {
                values.put(MediaStore.Video.Media.DURATION, MediaDevice.addFile(file.getPath()).durationMs);
            }
            MediaProvider.add(RuntimeEnvironment.getApplication(), file.getPath(), values);
            return file;
        }

        /** A device creates the surfaces once the window shows. */
        private static void createSurfaces(View view) {
            if (view instanceof SurfaceView) {
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(((SurfaceView) view).getHolder());
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    createSurfaces(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = view.getId() > 0 && view.getResources() != null ? safeName(view) : null;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + (id == null ? "" : id + ": ") + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }

        private static String safeName(View view) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
