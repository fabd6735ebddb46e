package com.prisario.adv.base.request;

/**
 * The keys of an interstitial shown inside the app.
 */
public class InterstitialRequest extends AdRequest {
}
