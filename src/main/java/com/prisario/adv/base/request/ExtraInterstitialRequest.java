package com.prisario.adv.base.request;

/**
 * The keys of the interstitial of the exit flow.
 */
public class ExtraInterstitialRequest extends AdRequest {
}
