/*
 * Wraps an ad library and an app wall: initAds registers AdMob keys and app wall settings, and the
 * show methods later request ads by those same key strings. showInterstitialIfDue keeps a launch
 * counter in the "APP_SP" shared preferences, read through getOpenCount and written back through
 * saveOpenCount. It uses that counter to choose between an interstitial dialog and the app wall.
 * Key names must match between initAds and the requests, or a request names no configured unit.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.prisario.adv.AdvConfig;
import com.prisario.adv.AdvManager;
import com.prisario.ads.admob.AdmobAdConfig;
import com.prisario.adv.base.request.ExtraInterstitialRequest;
import com.prisario.adv.base.request.InterstitialRequest;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;

public class AdHelper {
    private static boolean adEnabled = true;
    public static void showInterstitialIfDue(final Activity activity) {
        int openCount = getOpenCount(activity);
        // Java's remainder keeps the sign, so count 0 gives -1 and is never due; counts 1, 4, 7
        // and so on are due when the app wall reports showing.
        boolean due = ((openCount - 1) % 3 == 0) && AdvManager.with(null).isAppWallShowing();
        boolean shown = false;
        if (!due) {
            shown = true;
            AdvManager.with(new InterstitialRequest().addKey("ADMOB_INTERSTITIAL_MAIN"))
                    .showAdvDialog(activity, 2500);
            // Posted 100 ms after the 2500 passed to the dialog call, and the app wall appears
            // then only if the library reports no enter ad shown. new Handler() binds to the
            // calling thread's looper, so this method must run on a looper thread such as the main
            // one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AdvManager.with(null).isEnterAdShown() && AdvManager.with(null).isAppWallShowing()) {
                        AdvManager.with(null).showAppWall(activity, false);
                    }
                }
            }, 2600);
        }
        // Reached only on a due count, where the app wall is shown directly instead of an
        // interstitial.
        if(!shown){
            AdvManager.with(null).showAppWall(activity, true);
        }
        // The count grows on every call, due or not, so the next call sees the next step of the
        // cycle.
        saveOpenCount(activity, openCount + 1);
    }

    public static void showInterstitial(Activity activity, Runnable callback) {
        AdvManager.with(new InterstitialRequest()
                .addKey("ADMOB_INTERSTITIAL_MAIN")
                .addWeightedKey("ADMOB_INTERSTITIAL_MAINEXTRA" , 50))
                .showInterstitial(activity ,false ,  callback);
    }

    /**
     * All feature flags share this one local switch, except enter and exit interstitials, which
     * are fixed off.
     */
    public static void initAds(Context context) {
        boolean enabled = true ;
        AdvManager.with(null).init(context, new AdvConfig()
                .setEnabled(enabled)
                .setRateDialog(enabled)
                .setCompulsoryAdv(enabled)
                .setRewardEnabled(enabled)
                .setAppWallEnabled(enabled)
                .setPreloadEnabled(enabled)
                .setEnterInterstitial(false)
                .setInterstitialEnabled(enabled)
                .addLoader(new AdmobAdConfig().addBanner("ADMOB_BANNER_MAIN", "YOUR_ADMOB_BANNER_UNIT_ID")
                        .addInterstitial("ADMOB_INTERSTITIAL_MAIN", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID")
                        .addInterstitial("ADMOB_INTERSTITIAL_MAINEXTRA", "YOUR_ADMOB_INTERSTITIAL_EXTRA_UNIT_ID")
                        .addRect("ADMOB_RECT_MAIN", "YOUR_ADMOB_RECT_UNIT_ID")
                        .addNative("ADMOB_NATIVE_MAIN", "YOUR_ADMOB_NATIVE_UNIT_ID"))
                .setExitInterstitial(false));
        AppWallManager appWallManager = AppWallManager.getInstance();
        AppWallConfig appWallConfig = new AppWallConfig();
        appWallManager.init(context, appWallConfig
                .setAutoShow(false)
                .setFirstShowCount(0)
                .setShowInterval(5));
    }


    public static void saveOpenCount(Context context, int openCount) {
        SharedPreferences preferences = context.getSharedPreferences("APP_SP", Activity.MODE_PRIVATE);
        // commit() writes synchronously, so the new count is stored before showInterstitialIfDue
        // returns.
        preferences.edit().putInt("preference_open_count", openCount).commit();
    }

    public static int getOpenCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("APP_SP", Activity.MODE_PRIVATE);
        return preferences.getInt("preference_open_count", 0);
    }

    public static void showExtraInterstitial(Activity activity , Runnable callback) {
        AdvManager.with(new ExtraInterstitialRequest()
                .addKey("ADMOB_INTERSTITIAL_MAIN")
                .addWeightedKey("ADMOB_INTERSTITIAL_MAINEXTRA" , 1))
                .showAdv(activity, callback);
    }
}
