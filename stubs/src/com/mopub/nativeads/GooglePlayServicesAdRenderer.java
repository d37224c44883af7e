/*
 * Stand-in for the MoPub native ads SDK (not served here): a plain stand-in that loads no ad.
 */
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {
    public final MediaViewBinder binder;

    public GooglePlayServicesAdRenderer(MediaViewBinder binder) {
        this.binder = binder;
    }
}
