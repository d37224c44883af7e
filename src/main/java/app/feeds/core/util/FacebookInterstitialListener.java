/*
 * Receives the Facebook ads library's interstitial callbacks and only writes them to the debug log
 * under the "Interstitial" tag; it never shows or reloads the ad.
 */
package app.feeds.core.util;

import android.util.Log;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Logs what the Facebook interstitial reports; the screen shows it only once it is loaded.
 */
public class FacebookInterstitialListener implements InterstitialAdListener {
    @Override
    public void onAdLoaded(InterstitialAd ad) {
        Log.d("Interstitial", "Facebook interstitial loaded: " + ad.placementId);
    }

    @Override
    public void onError(InterstitialAd ad, String error) {
        Log.d("Interstitial", "Facebook interstitial failed: " + error);
    }
}
