package com.prisario.ads.admob;

import android.text.TextUtils;

import com.prisario.adv.AdLog;

/**
 * Builds the AdMob ad requests; setup takes the network's setup parameter, when one is given.
 */
public class AdmobRequestHelper {

    public static void setup(String param) {
        // Null or empty is skipped; otherwise the parameter is only logged.
        if (!TextUtils.isEmpty(param)) {
            AdLog.log("AdmobRequestHelper", "setup " + param);
        }
    }

    public static com.google.android.gms.ads.AdRequest newRequest() {
        return new com.google.android.gms.ads.AdRequest();
    }
}
