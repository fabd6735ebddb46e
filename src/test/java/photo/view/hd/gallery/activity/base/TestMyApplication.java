package photo.view.hd.gallery.activity.base;

/**
 * The application under Robolectric (which takes a "Test" class before the app's own): the app's
 * start, but an uncaught exception is left to the test runner instead of the crash handler, which
 * would end the test JVM.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        Thread.UncaughtExceptionHandler runner = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(runner);
    }
}
