/*
 * Stores and reads string preferences in one private preferences file. It uses the application
 * context when that is set and the static fallback context otherwise, so one of the two must be
 * non-null before any call.
 */
package photo.view.hd.gallery.tool;

import android.content.Context;
import android.content.SharedPreferences;

import photo.view.hd.gallery.activity.base.MyApplication;

public class PrefsUtil {
    private static Context fallbackContext;
    private static String prefsName = "3DGallery";

    public static SharedPreferences getPrefs() {
        Context context;
        if (MyApplication.appContext == null) {
            context = fallbackContext;
        } else {
            context = MyApplication.appContext;
        }
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putPref(String key, String value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a value put here can be read by the next getPref call,
        // as the unfavorite lookup relies on.
        editor.commit();
    }

    public static String getPref(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(key, defValue);
    }
}
