/*
 * Receives the MoPub interstitial's load and failure callbacks and only writes them, with the ad
 * unit id or error code, to the debug log under the "Interstitial" tag; it never shows or retries
 * the ad.
 */
package app.feeds.core.util;

import android.util.Log;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * Logs what the MoPub interstitial reports; the screen shows it only once it is ready.
 */
public class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.d("Interstitial", "MoPub interstitial loaded: " + interstitial.adUnitId);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, String errorCode) {
        Log.d("Interstitial", "MoPub interstitial failed: " + errorCode);
    }
}
