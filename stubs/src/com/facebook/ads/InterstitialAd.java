/*
 * Stand-in for the Facebook Audience Network interstitial (not served here): it loads no ad, so
 * it is never loaded and its listener hears an error.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class InterstitialAd {
    public final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once on the calling thread; the SDK fails only after its request.
     */
    public void loadAd(EnumSet<CacheFlag> flags) {
        if (listener != null) listener.onError(this, "No fill");
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
