/*
 * Stand-in for Google Mobile Ads (pre-20 API), which cannot be had here: an ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}
