/*
 * Stand-in for the MoPub banner (not served here): an empty view that loads no ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
    }

    public void setUserDataKeywords(String keywords) {
    }

    /**
     * Requests nothing; the SDK fetches a banner here.
     */
    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}
