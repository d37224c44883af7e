/*
 * Stand-in for the MoPub native ads SDK (not served here): a plain stand-in that loads no ad.
 */
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {
    public final FacebookViewBinder binder;

    public FacebookAdRenderer(FacebookViewBinder binder) {
        this.binder = binder;
    }

    public static class FacebookViewBinder {
        public final int layoutId;

        FacebookViewBinder(int layoutId) {
            this.layoutId = layoutId;
        }

        public static class Builder {
            private final int layoutId;

            public Builder(int layoutId) {
                this.layoutId = layoutId;
            }

            /**
             * These ids are dropped and only the layout id is kept; the SDK binds each view by its
             * id.
             */
            public Builder textId(int id) { return this; }
            public Builder mediaViewId(int id) { return this; }
            public Builder adIconViewId(int id) { return this; }
            public Builder adChoicesRelativeLayoutId(int id) { return this; }
            public Builder advertiserNameId(int id) { return this; }
            public Builder callToActionId(int id) { return this; }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(layoutId);
            }
        }
    }
}
