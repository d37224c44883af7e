/*
 * Stand-in for the Facebook Audience Network SDK (not served here).
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(InterstitialAd ad);

    /**
     * The SDK passes an AdError here, not a string.
     */
    void onError(InterstitialAd ad, String error);
}
