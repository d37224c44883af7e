/*
 * Stand-in for the Facebook Audience Network banner (not served here): an empty view that loads
 * no ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public final String placementId;
    public final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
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
