package photo.view.hd.gallery.activity.base;

import com.prisario.ads.core.gift.GiftAdHelper;
import com.prisario.adv.AdvDialog;
import com.prisario.adv.AdvExitDialog;
import com.prisario.adv.AdvManager;
import com.prisario.adv.AdvPopup;
import com.prisario.adv.RateDialog;
import com.prisario.appwall.AppWallManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application under Robolectric (which takes a "Test" class before the app's own): the app's
 * start, as in a fresh process (the ad singletons and their dialogs start anew), but an uncaught
 * exception is left to the test runner instead of the crash handler, which would end the test JVM.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Reset before super.onCreate, so whatever the app start builds is not wiped afterwards.
        resetAds();
        // Read before super.onCreate sets the crash handler, then put back after it.
        Thread.UncaughtExceptionHandler runner = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(runner);
    }

    /** What a new process starts with: no ad managers and no ad dialogs of an earlier test. */
    public static void resetAds() {
        // The static fields stay loaded from one test to the next. Nulls and zeros give each test
        // the ad state of a first start.
        ReflectionHelpers.setStaticField(AdvManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppWallManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GiftAdHelper.class, "currentGift", null);
        ReflectionHelpers.setStaticField(GiftAdHelper.class, "lastGiftId", 0);
        ReflectionHelpers.setStaticField(GiftAdHelper.class, "shownCount", 0);
        ReflectionHelpers.setStaticField(AdvDialog.class, "progressDialog", null);
        ReflectionHelpers.setStaticField(AdvDialog.class, "leaveDialog", null);
        ReflectionHelpers.setStaticField(AdvExitDialog.class, "currentDialog", null);
        ReflectionHelpers.setStaticField(AdvPopup.class, "popup", null);
        ReflectionHelpers.setStaticField(RateDialog.class, "dialog", null);
    }
}
