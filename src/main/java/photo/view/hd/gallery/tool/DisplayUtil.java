/*
 * Converts dp and sp to pixels using the system display metrics, remembering each non-negative
 * result per input so that repeat conversions skip the calculation.
 */
package photo.view.hd.gallery.tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.WindowManager;

import photo.view.hd.gallery.activity.base.MyApplication;

public class DisplayUtil {
	private final static SparseIntArray dpCache = new SparseIntArray();
	private final static SparseIntArray spCache = new SparseIntArray();
	private final static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

	public static float getDensity() {
		return metrics.density;
	}

	/**
	 * 把dp转换为px.
	 */
	public static int dpToPx(int dp) {
		// Negative input is mirrored: -4 converts 4 and negates the result, so both signs share
		// one cache entry.
		if (dp < 0) {
			return -dpToPx(-dp);
		} else {
			// -1 marks a miss, since the conversion of a non-negative value is never negative.
			int retVal = dpCache.get(dp, -1);
			if (retVal < 0) {
				// The cast truncates: at density 1.5, 1 dp gives 1.5 and is stored as 1, while 2
				// dp gives exactly 3.
				retVal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
				dpCache.put(dp, retVal);
			}
			return retVal;
		}
	}

	/**
	 * 把sp转换为px.
	 */
	public static int spToPx(int sp) {
		if (sp < 0) {
			return -spToPx(-sp);
		} else {
			int retVal = spCache.get(sp, -1);
			if (retVal < 0) {
				retVal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
				spCache.put(sp, retVal);
			}
			return retVal;
		}
	}

	public static DisplayMetrics getDisplayMetrics() {
		return metrics;
	}

	/**
	 * 获得屏幕的dpi.
	 */
	public static float getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Unlike the other methods, this reads the default display through the window service on
		// every call, with no cache.
		final WindowManager wm = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		return metrics.densityDpi;
	}

}
